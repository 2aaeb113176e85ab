/*
 * Returns to LoadPicActivity with FLAG_ACTIVITY_CLEAR_TOP, so if it is already in the back stack
 * the activities above it finish, then calls the application's release.
 */
package com.pelsafen.androiduvci;

import android.content.DialogInterface;
import android.content.Intent;

class GoToLoadPicClickListener implements DialogInterface.OnClickListener {

  final ViewDataActivity activity;

  GoToLoadPicClickListener(ViewDataActivity a) {
    activity = a;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    Intent intent = new Intent(activity.getApplicationContext(), LoadPicActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    activity.startActivity(intent);
    activity.app.release();
  }
}
