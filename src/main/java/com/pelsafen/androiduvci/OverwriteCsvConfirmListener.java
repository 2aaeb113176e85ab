/*
 * Runs when the user agrees to overwrite an existing CSV file, and reaches the activity through
 * the SaveCsvClickListener that created it.
 */
package com.pelsafen.androiduvci;

import android.content.DialogInterface;

class OverwriteCsvConfirmListener implements DialogInterface.OnClickListener {

  final SaveCsvClickListener owner;

  OverwriteCsvConfirmListener(SaveCsvClickListener l) {
    owner = l;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // Message 3 makes LinearHandler call exportData.
    owner.activity.handler.sendEmptyMessage(3);
  }
}
