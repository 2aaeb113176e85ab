/*
 * Comparator for sorting a lane's peaks by startIndex, ascending.
 */
package com.pelsafen.androiduvci;

import java.util.Comparator;

/**
 * Orders peaks left to right by their start index.
 */
class PeakComparator implements Comparator<Peak> {
	final GelAnalysisActivity activity;
	PeakComparator(GelAnalysisActivity a){activity = a;}

	public int compare(Peak p1, Peak p2) {
		// Integer.compare cannot overflow the way subtracting the indices could; equal starts give
		// 0.
		return Integer.compare(p1.startIndex, p2.startIndex);
	}
}
