/*
 * Listener for the label check box of GelLinearActivity: on each change it takes a preview bitmap
 * from the application, lets drawLabels draw on it and shows the result.
 */
package com.pelsafen.androiduvci;

import android.graphics.Bitmap;
import android.widget.CompoundButton;

/** Redraws the band labels on a fresh preview when "show labels" changes. */
class GelCheckedChangeListener implements
		CompoundButton.OnCheckedChangeListener {
	final GelLinearActivity activity;
	GelCheckedChangeListener(GelLinearActivity a){activity = a;}

	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		Bitmap bmp = activity.app.getPreviewBitmap();
		activity.drawLabels(bmp);
		activity.imageView.setImageBitmap(bmp);
	}
}
