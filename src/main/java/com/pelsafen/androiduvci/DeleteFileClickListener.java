/*
 * Deletes the file named by the adapter item at the activity's selectedPosition from the external
 * files directory. It then removes that name from the adapter, redraws the list, clears the
 * selection and refreshes the buttons.
 */
package com.pelsafen.androiduvci;

import android.content.DialogInterface;

import java.io.File;

class DeleteFileClickListener implements DialogInterface.OnClickListener {

  final ViewDataActivity activity;

  DeleteFileClickListener(ViewDataActivity a) {
    activity = a;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    String fileName = activity.fileAdapter.getItem(activity.selectedPosition);
    File dir = activity.getExternalFilesDir(null);
    File file = new File(dir, fileName);
    file.delete();

    activity.fileAdapter.remove(fileName);
    activity.fileAdapter.notifyDataSetChanged();
    activity.clearSelection();
    activity.updateButtons();
  }
}
