/*
 * Forwards a click on its view to the activity's OnDown method, passing along the clicked view.
 */
package com.pelsafen.androiduvci;

import android.view.View;

class DownClickListener implements View.OnClickListener {

  final DotAnalysisActivity activity;

  DownClickListener(DotAnalysisActivity a) {
    activity = a;
  }

  @Override
  public void onClick(View v) {
    activity.OnDown(v);
  }
}
