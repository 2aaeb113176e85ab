/*
 * Opens a color-picker dialog on click, starting at red and titled with the color-pick label. The
 * chosen color comes back through a ColorPickCallback that holds this listener and, through it,
 * the activity.
 */
package com.pelsafen.androiduvci;

import android.graphics.Color;
import android.view.View;

class ColorPickButtonListener implements View.OnClickListener {
    final ProcessActivity activity;

    ColorPickButtonListener(ProcessActivity a) {
        activity = a;
    }

    @Override
    public void onClick(View v) {
        ColorPickerDialog colorPickerDialog =
                new ColorPickerDialog(v.getContext(), new ColorPickCallback(this), Color.RED);
        colorPickerDialog.setTitle(R.string.s_label_colorpick);
        colorPickerDialog.show();
    }
}
