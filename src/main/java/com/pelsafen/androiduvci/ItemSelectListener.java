/*
 * Records the tapped list position as the activity's selection before updateButtons and
 * showSelectedFile run, so both see the new position.
 */
package com.pelsafen.androiduvci;

import android.view.View;
import android.widget.AdapterView;

class ItemSelectListener implements AdapterView.OnItemClickListener {

  final ViewDataActivity activity;

  ItemSelectListener(ViewDataActivity a) {
    activity = a;
  }

  @Override
  public void onItemClick(AdapterView parent, View v, int position, long id) {
    activity.selectedPosition = position;
    activity.updateButtons();
    activity.showSelectedFile();
  }
}
