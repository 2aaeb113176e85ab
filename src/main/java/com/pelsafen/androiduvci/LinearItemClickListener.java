/*
 * Opens a NumberPadDialog for a tapped list row after storing which item that row edits.
 */
package com.pelsafen.androiduvci;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

class LinearItemClickListener implements AdapterView.OnItemClickListener {

  final DotLinearActivity activity;

  LinearItemClickListener(DotLinearActivity a) {
    activity = a;
  }

  @Override
  public void onItemClick(AdapterView parent, View v, int position, long id) {
    // Position 0 opens nothing, and position p edits item p - 1, so tapping position 3 sets
    // selectedIndex to 2.
    if (position != 0) {
      activity.selectedIndex = position - 1;
      // The activity is passed twice, with "1" as the third argument, and input is capped at 12
      // characters.
      NumberPadDialog dialog = new NumberPadDialog(activity, activity, "1");
      dialog.setMaxLength(12);
      dialog.show();
      dialog.getWindow().setLayout(300, ViewGroup.LayoutParams.WRAP_CONTENT);      
    }
  }
}
