/*
 * Turns the chosen list index into a text size, (which + 3) * 2, so index 0 gives 6 and index 4
 * gives 14, and shows that number in the size label.
 */
package com.pelsafen.androiduvci;

import android.content.DialogInterface;

class TextSizeDialogListener implements DialogInterface.OnClickListener {
    final ProcessActivity activity;

    TextSizeDialogListener(ProcessActivity a) {
        activity = a;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.textSize = (which + 3) * 2;
        activity.textSizeLabel.setText(String.valueOf((which + 3) * 2));
    }
}
