package com.pelsafen.androiduvci;

import android.view.View;

class CropClickListener implements View.OnClickListener {
    final ProcessActivity activity;

    CropClickListener(ProcessActivity a) {
        activity = a;
    }

    @Override
    public void onClick(View v) {
        activity.closePopups();
        // Runs crop, then commit, then refresh. It unchecks rotateToggle, not regionToggle.
        activity.cropImage();
        activity.commitImage();
        activity.refreshImage();
        activity.rotateToggle.setChecked(false);
    }
}
