/*
 * On a click, closes the activity's popups, calls commitImage and then unchecks the region toggle,
 * in that order.
 */
package com.pelsafen.androiduvci;

import android.view.View;

class ApplyClickListener implements View.OnClickListener {
    final ProcessActivity activity;

    ApplyClickListener(ProcessActivity a) {
        activity = a;
    }

    @Override
    public void onClick(View v) {
        activity.closePopups();
        activity.commitImage();
        activity.regionToggle.setChecked(false);
    }
}
