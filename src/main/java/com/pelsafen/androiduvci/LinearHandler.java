/*
 * Dispatches work for DotLinearActivity by message code: 1 follows density computation by updating
 * the image, building the adapter and dismissing the progress dialog; 2 saves the image; 3 exports
 * data; any other code is ignored.
 */
package com.pelsafen.androiduvci;

import android.os.Handler;
import android.os.Message;

class LinearHandler extends Handler {
  
  final DotLinearActivity activity;
  
  LinearHandler(DotLinearActivity a) {
    activity = a;
  }

  @Override
  public void handleMessage(Message msg) {
    switch (msg.what) {
      case 1:
          activity.updateImage();
          activity.initAdapter();
          activity.progressDialog.dismiss();
        break;
      case 2:
          activity.saveImage();
        break;
      case 3:
          activity.exportData();
        break;
      default:
        break;
    }
    super.handleMessage(msg);
  }
}
