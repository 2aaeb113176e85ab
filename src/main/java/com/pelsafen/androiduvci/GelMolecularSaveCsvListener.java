/*
 * Saves molecular weight data as CSV in the app's external files directory, under the trimmed name
 * from editText1 with ".csv" added. A new name is written at once through writeCsv. An existing
 * name opens a yes/no prompt whose yes goes to GelMolecularOverwriteCsvListener. Any exception
 * shows the activity's filename error.
 */
package com.pelsafen.androiduvci;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Gel Molecular Weight 画面の保存対話ボックスの「CSV保存」ボタンのクリックリスナ。
 */
class GelMolecularSaveCsvListener implements DialogInterface.OnClickListener {
	final GelMolecularActivity activity;
	GelMolecularSaveCsvListener(GelMolecularActivity a){activity = a;}

	public void onClick(DialogInterface dialog, int which) {
		Dialog dlg = Dialog.class.cast(dialog);
		File exfilesdir = activity.getExternalFilesDir(null);
		String fname = ((EditText) dlg.findViewById(R.id.editText1))
				.getText().toString().trim();
		fname += ".csv";
		// Stored before the existence check, so the name is already in place if the overwrite
		// prompt's yes is chosen.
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
						new GelMolecularOverwriteCsvListener(this));
				alert.create().show();
				// ここで処理を切る。
				return;
			} else {
				try (FileOutputStream os = new FileOutputStream(fp)) {
					activity.writeCsv(os);
				}
			}
		} catch (Exception e) {
			// Also reached when the external files directory is null, because getPath is called
			// inside the try.
			activity.showFilenameError();
		}
	}
}
