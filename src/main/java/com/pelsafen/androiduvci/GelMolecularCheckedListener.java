package com.pelsafen.androiduvci;

import android.graphics.Bitmap;
import android.widget.CompoundButton;

/** Gel Molecular Weight のオプションチェックボックスのクリックリスナー。*/
class GelMolecularCheckedListener implements
		CompoundButton.OnCheckedChangeListener {
	final GelMolecularActivity activity;
	GelMolecularCheckedListener(GelMolecularActivity a){activity = a;}

	/**
	 * Options are updated before annotating, so the redrawn bitmap reflects the new check state.
	 */
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		activity.updateOptions();
		Bitmap bmp = activity.picture.getBitmap();
		activity.addAnnotation(bmp); // アノテーション追加します。
		activity.imageView.setImageBitmap(bmp);
	}
}
