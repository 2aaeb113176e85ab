package com.pelsafen.androiduvci;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.TextView;
import android.widget.Toast;

class ReloadImageDialogListener implements DialogInterface.OnClickListener {
    final ProcessActivity activity;

    ReloadImageDialogListener(ProcessActivity a) {
        activity = a;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.closePopups();
        activity.setEffect(0);
        // Without a file, this decodes the bundled demopic. With a file, it decodes filePath
        // again and, once that worked, releases the old source; a file that can no longer be
        // read leaves the picture as it was.
        if (activity.app.fromFile == false) {
            activity.app.sourceBitmap = BitmapFactory
                    .decodeResource(activity.getResources(),
                            R.drawable.demopic, null);
        } else {
            // As in LoadPicActivity, decodeFile opens and closes the file and gives null when it
            // can't be read.
            Bitmap reloaded = BitmapFactory.decodeFile(activity.app.filePath);
            if (reloaded == null) {
                Toast.makeText(activity, R.string.s_message_load_fail, Toast.LENGTH_LONG).show();
                return;
            }
            activity.app.release();
            activity.app.sourceBitmap = reloaded;
        }
        TextView reTV;
        // Removes labels by tags 1..textCount, the scheme AddTextDialogListener assigns. Resetting
        // the count makes new tags start at 1 again.
        for (int temp = 1; temp < activity.textCount + 1; temp++) {
            reTV = activity.textLayer.findViewWithTag(temp);
            if (reTV != null) {
                activity.textLayer.removeView(reTV);
            }
        }
        activity.textCount = 0;
        // Cleared so a later reset has no earlier image to restore.
        activity.previousBitmap = null;
        activity.resetImage();
        activity.refreshImage();
        activity.imageView.setImageBitmap(activity.workingBitmap);
    }
}
