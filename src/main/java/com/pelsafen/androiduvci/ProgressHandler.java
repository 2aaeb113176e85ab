/*
 * Moves the gel analysis screen from extraction to its first plot in two messages on its looper's
 * thread, the second posted by the first.
 */
package com.pelsafen.androiduvci;

import android.os.Handler;
import android.os.Message;

/**
 * 1: lanes extracted, shows the first lane; 2: draws its plot once the plot view has its size.
 */
class ProgressHandler extends Handler {
	final GelAnalysisActivity activity;
	ProgressHandler(GelAnalysisActivity a){activity = a;}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			activity.initLanePeaks();
			activity.progressDialog.dismiss();
			if (activity.lanes.size() == 0) {
				activity.setControlsEnabled(false);
				activity.showMessageDialog(R.string.s_message_nolane);
				// With no lanes the controls stay disabled and no plot message is sent.
				break;
			}
			activity.updateLaneView();
			activity.setNavEnabled(activity.lanes.size() > 1);
			sendEmptyMessage(2);
			break;
		case 2:
			// A width of 0 means gelView is not laid out yet, so message 2 is posted again every
			// 100 ms until it is.
			if (activity.gelView.getWidth() == 0) {
				sendEmptyMessageDelayed(2, 100);
				break;
			}
			activity.redrawPlot();
			activity.updatePeakEditButtons(true);
			activity.summaryButton.setEnabled(activity.hasAnyPeaks(true));
			break;
		default:
			break;
		}
		super.handleMessage(msg);
	}
}
