package com.pelsafen.androiduvci;

import android.content.DialogInterface;

/**
 * Once deletion is confirmed, removes the text view that ProcessLongPressListener stored in
 * selectedText from the activity's text layer.
 */
class DeleteViewClickListener implements DialogInterface.OnClickListener {

  final ProcessLongPressListener owner;

  DeleteViewClickListener(ProcessLongPressListener l) {
    owner = l;
  }

  @Override
  public void onClick(DialogInterface dialog, int id) {
    owner.activity.textLayer.removeView(owner.activity.selectedText);
  }
}
