/*
 * Plain mutable record with no logic of its own. PeakComparator orders peaks by startIndex, and
 * the -1 and state conventions are kept by the code that fills the fields.
 */
package com.pelsafen.androiduvci;

import android.graphics.Point;

/**
 * One peak of a lane profile; indices are lane value indices, heights are lane values, -1 when
 * not set. state: -1 hidden, 0 normal, 1 cut by a baseline.
 */
class Peak {
	final GelAnalysisActivity activity;
	Peak(GelAnalysisActivity a){activity = a;}

	int topIndex;
	int startIndex;
	int endIndex;
	int startBaseY;
	int endBaseY;
	Point startCross;
	Point endCross;
	int baseStartIndex;
	int baseEndIndex;
	Point baseStartCross;
	Point baseEndCross;
	int state;
	/** 1 for peaks found by detectPeaks, 0 for peaks added by hand */
	int interpolated;
}
