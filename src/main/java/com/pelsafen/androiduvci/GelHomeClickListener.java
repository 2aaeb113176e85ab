/*
 * Dialog button handler that returns to LoadPicActivity and then releases the picture held by the
 * application object.
 */
package com.pelsafen.androiduvci;

import android.content.DialogInterface;
import android.content.Intent;

/** Returns to picture loading and releases the picture. */
class GelHomeClickListener implements DialogInterface.OnClickListener {
	final GelLinearActivity activity;
	GelHomeClickListener(GelLinearActivity a){activity = a;}

	public void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent(activity.getApplicationContext(),
				LoadPicActivity.class);
		// CLEAR_TOP finishes the activities stacked above LoadPicActivity instead of adding
		// another copy on top.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
		activity.app.release();
	}
}
