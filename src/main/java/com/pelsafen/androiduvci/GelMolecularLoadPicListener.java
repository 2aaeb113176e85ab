/*
 * Opens LoadPicActivity with FLAG_ACTIVITY_CLEAR_TOP, so an instance already in the task comes to
 * the top and the activities above it finish. It then calls release on the shared application
 * object.
 */
package com.pelsafen.androiduvci;

import android.content.DialogInterface;
import android.content.Intent;

class GelMolecularLoadPicListener implements DialogInterface.OnClickListener {
	final GelMolecularActivity activity;
	GelMolecularLoadPicListener(GelMolecularActivity a){activity = a;}

	public void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent(activity.getApplicationContext(),
				LoadPicActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);
		activity.application.release();
	}
}
