/*
 * Saves the composed image as a JPEG in the public Pictures folder, named from the dialog's text
 * plus ".jpg", then broadcasts a media-scan request for it. If that file already exists, it shows
 * a yes/no overwrite dialog and returns without writing. A yes answer goes through
 * OverwriteConfirmListener. savedFileName is stored before the existence check, so it holds the
 * name on both paths.
 */
package com.pelsafen.androiduvci;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;

class SaveImageClickListener implements DialogInterface.OnClickListener {
    final ProcessActivity activity;
	
	SaveImageClickListener(ProcessActivity activity)
	{
		this.activity = activity;
	}

	public void onClick(DialogInterface dlg, int which) {
        FileOutputStream fos;

        this.activity.hideMenus();
        this.activity.setMode(0);

        Dialog wdlg = (Dialog) dlg;
        File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        String newFileName = ((EditText) wdlg.findViewById(R.id.editText1)).getText().toString().trim();
        // The typed name is trimmed and given ".jpg", so " scan 1 " becomes "scan 1.jpg".
        newFileName += ".jpg";
        this.activity.savedFileName = newFileName;
        try {
            File file = new File(path.getPath(), newFileName);
            if (file.exists()) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(wdlg.getContext());
                builder.setTitle(R.string.s_title_overwrite).setMessage(R.string.s_message_file_exist).setNegativeButton(android.R.string.no, null).setPositiveButton(android.R.string.yes, new OverwriteConfirmListener(this));
                final AlertDialog alertDialog = builder.create();
                alertDialog.show();
                return;
            }
            fos = new FileOutputStream(file);
            try {
                // 100 is the highest JPEG quality. The finally block closes the stream even when
                // compress throws.
                this.activity.composeImage().compress(Bitmap.CompressFormat.JPEG, 100, fos);
            } finally {
                fos.close();
            }
            Uri contentUri = Uri.fromFile(file);
            mediaScanIntent.setData(contentUri);
            this.activity.sendBroadcast(mediaScanIntent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this.activity, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
