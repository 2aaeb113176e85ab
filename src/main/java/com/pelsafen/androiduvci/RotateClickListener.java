/*
 * On click, closes popups, calls commitImage and refreshImage, then unchecks the rotate toggle.
 */
package com.pelsafen.androiduvci;

import android.view.View;

class RotateClickListener implements View.OnClickListener {
    final ProcessActivity activity;

    RotateClickListener(ProcessActivity a) {
        activity = a;
    }

    @Override
    public void onClick(View v) {
        activity.closePopups();
        activity.commitImage();
        activity.refreshImage();
        activity.rotateToggle.setChecked(false);
    }
}
