/*
 * Handles the confirm button of the add-text dialog. It reads the dialog's text field, trims it,
 * and only non-blank text becomes a new TextView on the activity's text layer. The new view is
 * tagged with the incremented textCount and placed around the point textX, textY that
 * TextTouchListener stored before opening the dialog. Its size is recorded in textSizes.
 */
package com.pelsafen.androiduvci;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.graphics.Rect;
import android.widget.EditText;
import android.widget.TextView;

class AddTextDialogListener implements DialogInterface.OnClickListener {
    final ProcessActivity activity;

    AddTextDialogListener(ProcessActivity a) {
        activity = a;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Dialog d = Dialog.class.cast(dialog);
        EditText eText = d.findViewById(R.id.editText1);
        String nText = eText.getText().toString();
        nText = nText.trim();
        // Blank or whitespace-only input adds nothing and leaves textCount unchanged.
        if (!nText.isEmpty()) {
            activity.textCount++;
            final TextView addText = new TextView(activity.textLayer.getContext());
            addText.setTag(activity.textCount);
            addText.setTextColor(activity.textColor);
            addText.setText(nText);
            addText.setTextSize(activity.textSize);
            Paint trial = new Paint();
            Rect boundBox = new Rect();
            trial.setTextSize(activity.textSize);
            // A Paint set to the same size number measures the text's box, so the view can be
            // placed with that box's width centred on textX and its top one box height above
            // textY. Example: a 40 by 12 box at (100, 200) puts the view at x 80, y 188.
            trial.getTextBounds(nText, 0, nText.length(), boundBox);
            addText.setX(activity.textX - boundBox.width() / 2);
            addText.setY(activity.textY - boundBox.height());
            activity.textLayer.addView(addText);
            // Tags start at 1 and textSizes at 0, so tag n is stored at index n - 1; textSizes
            // must have room for textCount entries.
            activity.textSizes[activity.textCount - 1] = activity.textSize;
        }
    }
}
