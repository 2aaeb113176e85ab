package com.pelsafen.androiduvci;

import android.graphics.Bitmap;
import android.widget.CompoundButton;

/** Gel Molecular Weight のオプションチェックボックスのクリックリスナー。*/
class GelMolecularCheckedListener implements
		CompoundButton.OnCheckedChangeListener {
	final GelMolecularActivity activity;
	GelMolecularCheckedListener(GelMolecularActivity a){activity = a;}

	/**
	 * The annotation reads the check state itself, so the redrawn bitmap reflects it.
	 */
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		Bitmap bmp = activity.application.getPreviewBitmap();
		activity.drawOverlay(bmp); // アノテーション追加します。
		activity.imageView.setImageBitmap(bmp);
	}
}
