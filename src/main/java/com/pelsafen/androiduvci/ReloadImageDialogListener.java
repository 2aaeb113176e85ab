package com.pelsafen.androiduvci;

import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

class ReloadImageDialogListener implements DialogInterface.OnClickListener {
    final ProcessActivity activity;

    ReloadImageDialogListener(ProcessActivity a) {
        activity = a;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.closePopups();
        activity.setEffect(0);
        // Without a file, this decodes the bundled demopic. With a file, it releases the source
        // first and then decodes filePath again.
        if (activity.app.fromFile == false) {
            activity.app.sourceBitmap = BitmapFactory
                    .decodeResource(activity.getResources(),
                            R.drawable.demopic, null);
        } else {
            activity.app.release();
            File fptr = new File(activity.app.filePath);
            FileInputStream phandle = null;
            try {
                phandle = new FileInputStream(fptr);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            activity.app.sourceBitmap = BitmapFactory.decodeStream(phandle);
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
