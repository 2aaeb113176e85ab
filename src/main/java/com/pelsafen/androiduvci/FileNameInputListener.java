/*
 * Reads editText1 from the clicked dialog, stores its text upper-cased as the activity's file
 * name, and then posts message 97 to the activity's handler.
 */
package com.pelsafen.androiduvci;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.EditText;

class FileNameInputListener implements DialogInterface.OnClickListener {
    final MainActivity activity;
	
	FileNameInputListener(MainActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface edlg, int which) {
		Dialog dlg = (Dialog) edlg;
		// findViewById is called on the dialog, so it searches the dialog's content. editText1
		// must therefore be in the dialog's layout, not the activity's.
		this.activity.fileInfo.name = ((EditText) dlg.findViewById(R.id.editText1)).getText().toString().toUpperCase();
		this.activity.handler.sendEmptyMessage(97);
	}
	
}
