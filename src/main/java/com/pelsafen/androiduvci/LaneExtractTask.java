/*
 * Runs extractLanes on an AsyncTask worker, then on the UI thread sends message 1 to the
 * activity's handler. The handler therefore sees the lanes only after extraction has finished.
 */
package com.pelsafen.androiduvci;

import android.os.AsyncTask;

class LaneExtractTask extends AsyncTask<Void, Void, Void> {
	final GelAnalysisActivity activity;
	LaneExtractTask(GelAnalysisActivity a){activity = a;}

	@Override
	protected Void doInBackground(Void... params) {
		// Runs on a worker thread.
		activity.extractLanes();
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		// Message 1 tells ProgressHandler that the lanes are ready.
		activity.handler.sendEmptyMessage(1);
		super.onPostExecute(result);
	}
}
