/*
 * Switches the visible light off: checking its button stores "0:3:0" with a newline as
 * MainActivity's command and calls sendCommand.
 */
package com.pelsafen.androiduvci;

import android.widget.CompoundButton;

class VisibleLightOffListener implements
		CompoundButton.OnCheckedChangeListener {
	final MainActivity activity;
	VisibleLightOffListener(MainActivity a){activity = a;}

	public void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked) {
		// Only checking sends. Unchecking sends nothing, leaving the newly checked button's
		// listener to send.
		if (isChecked) {
			activity.command = "0:3:0\n";
			activity.sendCommand();
		}
	}
}
