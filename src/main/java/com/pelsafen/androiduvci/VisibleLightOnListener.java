/*
 * The on counterpart: checking its button stores "0:3:1" with a newline as MainActivity's command
 * and calls sendCommand.
 */
package com.pelsafen.androiduvci;

import android.widget.CompoundButton;

class VisibleLightOnListener implements
		CompoundButton.OnCheckedChangeListener {
	final MainActivity activity;
	VisibleLightOnListener(MainActivity a){activity = a;}

	public void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked) {
		// Only checking sends "0:3:1"; unchecking sends nothing.
		if (isChecked) {
			activity.command = "0:3:1\n";
			activity.sendCommand();
		}
	}
}
