/*
 * Forwards a click on its view to the activity's OnUp method, passing along the clicked view.
 */
package com.pelsafen.androiduvci;

import android.view.View;

class UpClickListener implements View.OnClickListener {

  final DotAnalysisActivity activity;

  UpClickListener(DotAnalysisActivity a) {
    activity = a;
  }

  @Override
  public void onClick(View v) {
    activity.OnUp(v);
  }
}
