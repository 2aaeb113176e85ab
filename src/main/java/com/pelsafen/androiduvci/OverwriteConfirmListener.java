/*
 * On the positive answer to the overwrite question, posts message 1 to the activity's handler.
 * ProcessMessageHandler routes that code to overwriteImage.
 */
package com.pelsafen.androiduvci;

import android.content.DialogInterface;

class OverwriteConfirmListener implements DialogInterface.OnClickListener {
    final SaveImageClickListener saveListener;
	
	OverwriteConfirmListener(SaveImageClickListener saveListener)
	{
		this.saveListener = saveListener;
	}


	public void onClick(DialogInterface dialog, int which) {
        this.saveListener.activity.handler.sendEmptyMessage(1);
    }
}
