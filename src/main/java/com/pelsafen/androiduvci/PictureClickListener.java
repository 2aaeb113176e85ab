/*
 * Click handler for the picture button that opens ProcessActivity's picture dialog.
 */
package com.pelsafen.androiduvci;

import android.view.View;

class PictureClickListener implements View.OnClickListener {
    final ProcessActivity activity;

    PictureClickListener(ProcessActivity a) {
        activity = a;
    }

    @Override
    public void onClick(View v) {
        // Delegates entirely to showPictureDialog. The clicked view is not used.
        activity.showPictureDialog();
    }
}
