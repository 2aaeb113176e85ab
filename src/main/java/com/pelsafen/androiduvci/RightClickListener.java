/*
 * Forwards a click on its view to the activity's OnRight method, passing along the clicked view.
 */
package com.pelsafen.androiduvci;

import android.view.View;

class RightClickListener implements View.OnClickListener {

  final DotAnalysisActivity activity;

  RightClickListener(DotAnalysisActivity a) {
    activity = a;
  }

  @Override
  public void onClick(View v) {
    activity.OnRight(v);
  }
}
