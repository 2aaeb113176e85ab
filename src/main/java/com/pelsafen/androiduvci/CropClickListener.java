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
        // Runs crop, then commit, then refresh, then unchecks regionToggle like Apply and Reset.
        activity.cropImage();
        activity.commitImage();
        activity.refreshImage();
        activity.regionToggle.setChecked(false);
    }
}
