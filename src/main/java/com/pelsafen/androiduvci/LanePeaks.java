/*
 * Pairs a lane's peak list with its per-value slope list; both are plain fields set from outside.
 */
package com.pelsafen.androiduvci;

import java.util.List;

/**
 * The peaks of one lane, and one slope direction (-1, 0 or 1) per lane value.
 */
class LanePeaks {
	final GelAnalysisActivity activity;
	LanePeaks(GelAnalysisActivity a){activity = a;}

	List<Peak> peaks;
	List<Integer> slopes;
}
