/*
 * Puts back the full-size picture kept before the last commit when the picture dialog's previous
 * choice is pressed, then rebuilds the preview and display from it.
 */
package com.pelsafen.androiduvci;

import android.content.DialogInterface;

class PreviousImageDialogListener implements DialogInterface.OnClickListener {
    final ProcessActivity activity;

    PreviousImageDialogListener(ProcessActivity a) {
        activity = a;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Releases the current source before sourceBitmap is replaced with previousBitmap.
        // previousBitmap is then cleared, so a second reset sets sourceBitmap to null.
        activity.closePopups();
        activity.setEffect(0);
        // release recycles the current picture and empties the lane, dot and peak lists, so
        // nothing derived from it survives the swap.
        activity.app.release();
        activity.app.sourceBitmap = activity.previousBitmap;
        activity.previousBitmap = null;
        activity.resetImage();
        activity.refreshImage();
        activity.imageView.setImageBitmap(activity.workingBitmap);
    }
}
