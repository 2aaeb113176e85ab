/*
 * Runs computeDensities on a background thread, then from onPostExecute on the UI thread sends
 * message 1 to the activity's handler to finish loading.
 */
package com.pelsafen.androiduvci;

import android.os.AsyncTask;

class LinearLoadTask extends AsyncTask<Void, Integer, Void> {

  final DotLinearActivity activity;

  LinearLoadTask(DotLinearActivity a) {
    activity = a;
  }

  @Override
  protected Void doInBackground(Void... params) {
    activity.computeDensities();
    return null;
  }

  @Override
  protected void onPostExecute(Void result) {
    activity.handler.sendEmptyMessage(1);
    super.onPostExecute(result);
  }
}
