/*
 * On click, closes the activity's popups, calls resetRegion and unchecks the region toggle.
 */
package com.pelsafen.androiduvci;

import android.view.View;

class ResetClickListener implements View.OnClickListener {
    final ProcessActivity activity;

    ResetClickListener(ProcessActivity a) {
        activity = a;
    }

    @Override
    public void onClick(View v) {
        activity.closePopups();
        activity.resetRegion();
        activity.regionToggle.setChecked(false);
    }
}
