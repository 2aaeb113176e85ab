package com.pelsafen.androiduvci;

import android.view.MotionEvent;
import android.view.View;

class PlotTouchListener implements View.OnTouchListener {
	final GelAnalysisActivity activity;
	PlotTouchListener(GelAnalysisActivity a){activity = a;}

	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// view to plot bitmap pixels: remove the bitmap origin, divide by the scale
			float x = (event.getX() - activity.imageOrigin.x) / activity.matrixValues[0];
			float y = (event.getY() - activity.imageOrigin.y) / activity.matrixValues[4];
			activity.onPlotTouch((int)x, (int)y);
		}
		return true;
	}
}
