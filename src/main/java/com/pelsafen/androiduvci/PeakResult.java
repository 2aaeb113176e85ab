/*
 * Plain result record: the type is public, but its fields are package-private, so only this
 * package reads or writes them.
 */
package com.pelsafen.androiduvci;

import android.graphics.Rect;

/**
 * One band found by the gel analysis, handed on to the density and molecular weight screens.
 */
public class PeakResult {
	int laneNumber;
	int peakNumber;
	/** integrated density */
	int area;
	/** the band's rectangle in full-picture pixels */
	Rect rect;
	/** image row of the peak maximum */
	int position;
}
