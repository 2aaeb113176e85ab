/*
 * Runs when the user agrees to overwrite an existing JPEG file, and reaches the activity through
 * the SaveJpgClickListener that created it.
 */
package com.pelsafen.androiduvci;

import android.content.DialogInterface;

class OverwriteJpgConfirmListener implements DialogInterface.OnClickListener {

  final SaveJpgClickListener owner;

  OverwriteJpgConfirmListener(SaveJpgClickListener l) {
    owner = l;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // Message 2 makes LinearHandler call saveImage.
    owner.activity.handler.sendEmptyMessage(2);
  }
}
