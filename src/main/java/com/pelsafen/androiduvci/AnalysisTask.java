/*
 * Runs detectDots on a background thread, then from onPostExecute on the UI thread sends message 1
 * to the activity's handler to finish up.
 */
package com.pelsafen.androiduvci;

import android.os.AsyncTask;

class AnalysisTask extends AsyncTask<Void, Void, Void> {

  final DotAnalysisActivity activity;

  AnalysisTask(DotAnalysisActivity a) {
    activity = a;
  }

  @Override
  protected Void doInBackground(Void... params) {
    activity.detectDots();
    return null;
  }

  @Override
  protected void onPostExecute(Void result) {
    activity.handler.sendEmptyMessage(1);
    super.onPostExecute(result);
  }

}
