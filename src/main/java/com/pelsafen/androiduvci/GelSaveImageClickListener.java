/*
 * OK handler of the save-name dialog in GelLinearActivity. It reads the name from editText1,
 * stores it with .jpg added as activity.fileName, and checks the app's external files folder; an
 * existing file gets a yes/no prompt before the image is saved, a new name is saved at once.
 */
package com.pelsafen.androiduvci;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;

import java.io.File;

/**
 * Appends ".jpg" to the trimmed name and saves only when no such file exists. An existing file
 * opens a yes/no prompt; yes posts message 1, which saves the image.
 */
class GelSaveImageClickListener implements DialogInterface.OnClickListener {
	final GelLinearActivity activity;
	GelSaveImageClickListener(GelLinearActivity a){activity = a;}

	public void onClick(DialogInterface dialog, int which) {
		Dialog dlg = Dialog.class.cast(dialog);
		String fname = ((EditText) dlg.findViewById(R.id.editText1))
				.getText().toString().trim();
		// Example: input " gel 1 " becomes "gel 1.jpg"; an empty field gives ".jpg".
		fname += ".jpg";
		activity.fileName = fname;
		File fp = new File(activity.getExternalFilesDir(null).getPath(), fname);
		if (fp.exists()) {
			AlertDialog.Builder alert = new AlertDialog.Builder(dlg.getContext());
			alert.setTitle(R.string.s_title_overwrite);
			alert.setMessage(R.string.s_message_file_exist);
			// No only closes the prompt: nothing is saved, and fileName still holds the new name.
			alert.setNegativeButton(android.R.string.no,
					null);
			alert.setPositiveButton(android.R.string.yes,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface d, int w) {
							activity.handler.sendEmptyMessage(1);
						}
					});
			alert.create().show();
		} else {
			activity.saveImage();
		}
	}
}
