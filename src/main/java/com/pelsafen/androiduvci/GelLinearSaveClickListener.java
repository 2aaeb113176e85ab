/*
 * Saves Gel linear data as CSV in the app's external files directory, under the name typed into
 * the dialog's editText1. A new name is written at once through the activity's writeCsv. An
 * existing name opens a yes/no prompt instead, and yes is handed to
 * GelLinearOverwriteClickListener. Any exception, including a null directory or a failed write,
 * ends in the invalid-filename dialog.
 */
package com.pelsafen.androiduvci;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;

/** Gel 対話ボックスの「保存」ボタンクリックリスナー。 */
class GelLinearSaveClickListener implements DialogInterface.OnClickListener {
	final GelLinearActivity activity;
	GelLinearSaveClickListener(GelLinearActivity a){activity = a;}

	public void onClick(DialogInterface dialog, int which) {
		Dialog dlg = Dialog.class.cast(dialog);
		File exfilesdir = activity.getExternalFilesDir(null);
		String fname = ((EditText) dlg.findViewById(R.id.editText1))
				.getText().toString().trim();
		// The name is trimmed before the suffix is added, so " run1 " becomes "run1.csv" and an
		// empty entry gives ".csv".
		fname += ".csv";
		// fileName is set before the existence check, so it already holds the chosen name when the
		// overwrite prompt's yes posts its message.
		activity.fileName = fname;
		// 指定された名前でファイルを作りましょう。
		try {
			File fp = new File(exfilesdir.getPath(), fname);
			if (fp.exists()) {
				// 既に同名のファイルがあります。
				AlertDialog.Builder alert = new AlertDialog.Builder(
						dlg.getContext());
				alert.setTitle(R.string.s_title_overwrite);
				alert.setMessage(R.string.s_message_file_exist);
				alert.setNegativeButton(android.R.string.no,
						null);
				alert.setPositiveButton(android.R.string.yes,
						new GelLinearOverwriteClickListener(this));
				alert.create().show();
				// ここで処理を切る。
				return;
			} else {
				try (FileOutputStream os = new FileOutputStream(fp)) {
					activity.writeCsv(os);
				}
			}
		} catch (Exception e) {
			activity.showInvalidFilenameDialog();
		}
	}
}
