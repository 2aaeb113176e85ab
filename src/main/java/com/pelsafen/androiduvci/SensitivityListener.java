/*
 * Applies a sensitivity picked from a list dialog: the item index becomes the activity's
 * sensitivity, then peaks are found again and the plot and buttons refreshed.
 */
package com.pelsafen.androiduvci;

import android.content.DialogInterface;

/**
 * The chosen level, "1".."10", sets sensitivity 0..9, then finds the peaks of the current lane.
 */
class SensitivityListener implements DialogInterface.OnClickListener {
	final GelAnalysisActivity activity;
	SensitivityListener(GelAnalysisActivity a){activity = a;}

	public void onClick(DialogInterface dialog, int which) {
		activity.sensitivity = which;
		activity.detectPeaks();
		activity.redrawPlot();
		activity.updatePeakEditButtons(true);
		// The summary button follows hasAnyPeaks(true) after the new detection.
		activity.summaryButton.setEnabled(activity.hasAnyPeaks(true));
	}
}
