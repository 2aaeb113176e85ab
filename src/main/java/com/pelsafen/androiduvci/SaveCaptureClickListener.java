/*
 * Dialog button handler that passes the capture save to MainActivity's handler as message 98, so
 * the work runs on that handler's thread.
 */
package com.pelsafen.androiduvci;

import android.content.DialogInterface;

class SaveCaptureClickListener implements DialogInterface.OnClickListener {
    final MainActivity activity;
	
	SaveCaptureClickListener(MainActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Posts message 98 to the activity handler; the button index is ignored.
		this.activity.handler.sendEmptyMessage(98);
	}

}
