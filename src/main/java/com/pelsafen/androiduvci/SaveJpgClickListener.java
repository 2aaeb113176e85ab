/*
 * Handles confirmation of a file-name dialog by saving the preview bitmap, with spot labels drawn
 * on it, as a JPEG under the typed name plus ".jpg" in the external files directory.
 */
package com.pelsafen.androiduvci;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;

class SaveJpgClickListener implements DialogInterface.OnClickListener {

  final DotLinearActivity activity;

  SaveJpgClickListener(DotLinearActivity a) {
    activity = a;
  }

  @Override
  public void onClick(final DialogInterface dialog, int which) {
    Dialog d = Dialog.class.cast(dialog);
    File dir = activity.getExternalFilesDir(null);
    EditText editText = (EditText) d.findViewById(R.id.editText1);
    String fileName = editText.getText().toString().trim();
    // The name is trimmed and always gets the extension, so "gel " becomes "gel.jpg".
    fileName += ".jpg";
    // Stored before the existence check, because the overwrite path only sends a message and
    // carries no name of its own.
    activity.fileName = fileName;
    
    try {
      File file = new File(dir.getPath(), fileName);
      // An existing file is not written here; choosing Yes passes the save to the handler through
      // OverwriteJpgConfirmListener.
      if (file.exists()) {
        AlertDialog.Builder builder = new AlertDialog.Builder(d.getContext());
        builder
          .setTitle(R.string.s_title_overwrite)
          .setMessage(R.string.s_message_file_exist)
          .setNegativeButton(android.R.string.no, null)
          .setPositiveButton(android.R.string.yes, new OverwriteJpgConfirmListener(this) );
        builder.create().show();
      } else {
        try (FileOutputStream fos = new FileOutputStream(file)) {
          // The labels are drawn into this bitmap before it is compressed at JPEG quality 100 into
          // the open stream.
          Bitmap bitmap = activity.app.getPreviewBitmap();
          activity.drawSpotLabels(bitmap);
          bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        }
      }
    } catch (Exception e) {
      // Any exception while opening or writing the file ends up in this dialog.
      activity.showInvalidFilenameDialog();
    }

  }

}
