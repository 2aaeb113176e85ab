/*
 * A dialog button handler whose click does nothing beyond what the dialog itself does on a press.
 */
package com.pelsafen.androiduvci;

import android.content.DialogInterface;

class NoopClickListener implements DialogInterface.OnClickListener {
    final ProcessActivity activity;
	
	NoopClickListener(ProcessActivity activity)
	{
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
    }
}
