package com.pelsafen.androiduvci;

import android.widget.CompoundButton;

class MainModeZeroListener implements
		CompoundButton.OnCheckedChangeListener {
	final MainActivity activity;
	MainModeZeroListener(MainActivity a){activity = a;}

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
