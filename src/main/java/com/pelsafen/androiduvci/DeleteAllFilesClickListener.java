/*
 * Once the dialog is confirmed, deletes each entry directly inside the app's external files
 * directory, then empties the list adapter, clears the selection and refreshes the buttons so the
 * screen matches the emptied folder.
 */
package com.pelsafen.androiduvci;

import android.content.DialogInterface;

import java.io.File;

class DeleteAllFilesClickListener implements DialogInterface.OnClickListener {

  final ViewDataActivity activity;

  DeleteAllFilesClickListener(ViewDataActivity a) {
    activity = a;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    File dir = activity.getExternalFilesDir(null);
    File[] files = dir.listFiles();
    for (File file : files) {
      file.delete();
    }
    activity.fileAdapter.clear();
    activity.fileAdapter.notifyDataSetChanged();
    activity.clearSelection();
    activity.updateButtons();
  }
}
