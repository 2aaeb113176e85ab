/*
 * Touch handler for the plot image. On the first touch of a gesture it maps view coordinates to
 * plot bitmap pixels with imageOrigin and matrixValues, which must hold the current image
 * placement, and passes them to onPlotTouch.
 */
package com.pelsafen.androiduvci;

import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;

class PlotTouchListener implements View.OnTouchListener {
	final GelAnalysisActivity activity;
	PlotTouchListener(GelAnalysisActivity a){activity = a;}

	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// view to plot bitmap pixels: remove the bitmap origin, divide by the scale
			float x = (event.getX() - activity.imageOrigin.x) / activity.matrixValues[Matrix.MSCALE_X];
			float y = (event.getY() - activity.imageOrigin.y) / activity.matrixValues[Matrix.MSCALE_Y];
			// Example: touch at x 250, origin x 50 and scale 2 gives (250 - 50) / 2 = 100; the int
			// cast truncates toward zero.
			activity.onPlotTouch((int)x, (int)y);
		}
		// true for every action keeps the gesture's later events coming here, though only
		// ACTION_DOWN is acted on.
		return true;
	}
}
