/*
 * Runs activity actions from messages on the handler's thread. A what of 0 calls OnSave with a
 * null argument, 1 calls overwriteImage, and any other code is ignored.
 */
package com.pelsafen.androiduvci;

import android.os.Handler;
import android.os.Message;

class ProcessMessageHandler extends Handler {
    final ProcessActivity activity;
	
	ProcessMessageHandler(ProcessActivity activity)
	{
		this.activity = activity;
	}

	@Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
        case 0:
        	this.activity.OnSave(null);
        	break;
        case 1:
        	this.activity.overwriteImage();
        	break;
        }
    }
}
