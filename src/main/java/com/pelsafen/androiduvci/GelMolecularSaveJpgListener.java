/*
 * Saves the annotated preview as a JPEG in the app's external files directory, under the trimmed
 * name from editText1 with ".jpg" added. An existing name opens a yes/no prompt whose yes goes to
 * GelMolecularOverwriteJpgListener and posts message 1. Any exception shows the activity's
 * filename error.
 */
package com.pelsafen.androiduvci;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Gel Molecular Weight 画面の保存対話ボックスの「JPEG保存」ボタンのクリックリスナ。
 */
class GelMolecularSaveJpgListener implements DialogInterface.OnClickListener {
	final GelMolecularActivity activity;
	GelMolecularSaveJpgListener(GelMolecularActivity a){activity = a;}

	public void onClick(DialogInterface dialog, int which) {
		Dialog dlg = Dialog.class.cast(dialog);
		File exfilesdir = activity.getExternalFilesDir(null);
		String fname = ((EditText) dlg.findViewById(R.id.editText1))
				.getText().toString().trim();
		fname += ".jpg";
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
						new GelMolecularOverwriteJpgListener(this));
				alert.create().show();
				// ここで処理を切る。
				return;
			} else {
				try (FileOutputStream os = new FileOutputStream(fp)) {
					// A fresh preview bitmap gets the overlay drawn on it and is compressed at
					// quality 100, the highest setting. The overlay is therefore part of the saved
					// image.
					Bitmap bmp = activity.application.getPreviewBitmap();
					activity.drawOverlay(bmp); // アノテーション追加します。
					bmp.compress(Bitmap.CompressFormat.JPEG, 100, os);
				}
			}
		} catch (Exception e) {
			activity.showFilenameError();
		}
	}
}
