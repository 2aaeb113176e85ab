/*
 * Handles a dialog button press by deleting the activity's old data, but only when hasOldData
 * reports that some exists. The button index is ignored.
 */
package com.pelsafen.androiduvci;

import android.content.DialogInterface;

class ConfirmClickListener implements DialogInterface.OnClickListener {
    final MainActivity activity;
	
	ConfirmClickListener(MainActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int arg1) {
		if (this.activity.hasOldData()) {
    		this.activity.deleteOldData();
    	}	
	}
}
