/*
 * Holds no logic: fields are set from outside, and the class only keeps them together with the
 * activity it was made for.
 */
package com.pelsafen.androiduvci;

import android.graphics.Rect;

import java.util.List;

/**
 * One lane of the gel: its rectangle in full-picture pixels and one value per pixel row.
 */
class Lane {
	final GelAnalysisActivity activity;
	Lane(GelAnalysisActivity a){activity = a;}

	Rect rect;
	List<Integer> values;
	int minValue;
	int maxValue;
}
