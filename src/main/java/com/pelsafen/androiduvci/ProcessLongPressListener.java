/*
 * On a long press, finds the text view under the touch point. If there is one, it stores that view
 * as the activity's selectedText and asks for confirmation, and OK hands the removal to
 * DeleteViewClickListener.
 */
package com.pelsafen.androiduvci;

import android.app.AlertDialog;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.TextView;

class ProcessLongPressListener
    extends GestureDetector.SimpleOnGestureListener {

  final ProcessActivity activity;

  ProcessLongPressListener(ProcessActivity a) {
    activity = a;
  }

  @Override
  public void onLongPress(MotionEvent e) {
    TextView tv = activity.findTextViewAt((int) e.getX(), (int) e.getY());
    // A press on empty space stores nothing and shows no dialog.
    if (tv != null) {
      activity.selectedText = tv;
      AlertDialog.Builder builder = new AlertDialog.Builder(activity);
      // The dialog cannot be cancelled, so it closes only through OK or Cancel, and Cancel leaves
      // the view in place.
      builder
          .setCancelable(false)
          .setMessage(R.string.s_message_delete_text)
          .setTitle(R.string.s_title_confirm)
          .setPositiveButton( android.R.string.ok, new DeleteViewClickListener(this) )
          .setNegativeButton( android.R.string.cancel, null );
      builder.create().show();
    }
    super.onLongPress(e);
  }
}
