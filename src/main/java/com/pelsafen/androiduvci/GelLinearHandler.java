/*
 * Handler for GelLinearActivity: message 1 calls saveImage, message 2 calls exportData, and other
 * codes do nothing, so dialog callbacks can defer either job to the handler's thread.
 */
package com.pelsafen.androiduvci;

import android.os.Handler;
import android.os.Message;

/** 1: save the image, 2: export the CSV, each after an overwrite is confirmed. */
class GelLinearHandler extends Handler {
	final GelLinearActivity activity;
	GelLinearHandler(GelLinearActivity a){activity = a;}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			activity.saveImage();
			break;
		case 2:
			activity.exportData();
			break;
		default:
			break;
		}
		super.handleMessage(msg);
	}
}
