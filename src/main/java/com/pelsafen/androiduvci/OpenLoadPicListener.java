/*
 * Starts LoadPicActivity from a dialog button with FLAG_ACTIVITY_CLEAR_TOP, which clears any
 * activities above an existing instance of it in the task. It then calls release on the activity's
 * app.
 */
package com.pelsafen.androiduvci;

import android.content.DialogInterface;
import android.content.Intent;

class OpenLoadPicListener implements DialogInterface.OnClickListener {
    final ProcessActivity activity;
	
	OpenLoadPicListener(ProcessActivity activity)
	{
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(this.activity.getApplicationContext(), LoadPicActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.activity.startActivity(intent);
        this.activity.app.release();
    }
}
