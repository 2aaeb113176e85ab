/*
 * A dialog button handler that stores the activity but changes nothing when its button is clicked.
 */
package com.pelsafen.androiduvci;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {
    final ProcessActivity activity;

    CancelDialogListener(ProcessActivity a) {
        activity = a;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        //don't do anything
    }
}
