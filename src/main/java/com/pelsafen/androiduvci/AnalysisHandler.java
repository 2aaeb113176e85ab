/*
 * Finishes dot detection on the handler's thread: message 1 redraws the image, enables touch
 * editing and dismisses the progress dialog, and any other code does nothing.
 */
package com.pelsafen.androiduvci;

import android.os.Handler;
import android.os.Message;

class AnalysisHandler extends Handler {
  
  final DotAnalysisActivity activity;

  AnalysisHandler(DotAnalysisActivity a) {
    activity = a;
  }

  @Override
  public void handleMessage(Message msg) {
    switch (msg.what) {
      case 1:
          activity.refreshImage(true);
          activity.initTouch();
          activity.progressDialog.dismiss();
        break;

      default:
        break;
    }
    super.handleMessage(msg);
  }

}
