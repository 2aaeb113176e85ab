/*
 * Forwards a click on its view to the activity's OnLeft method, passing along the clicked view.
 */
package com.pelsafen.androiduvci;

import android.view.View;

class LeftClickListener implements View.OnClickListener {

  final DotAnalysisActivity activity;

  LeftClickListener(DotAnalysisActivity a) {
    activity = a;
  }

  @Override
  public void onClick(View v) {
    activity.OnLeft(v);
  }
}
