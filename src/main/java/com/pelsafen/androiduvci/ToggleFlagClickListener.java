/*
 * Calls toggleFlag and only then flips flagShown, so the field still holds its old value while
 * toggleFlag runs.
 */
package com.pelsafen.androiduvci;

import android.view.View;

class ToggleFlagClickListener implements View.OnClickListener {
    final ProcessActivity activity; 
	
	ToggleFlagClickListener(ProcessActivity activity) 
	{
		this.activity = activity;
	}
	
	public void onClick(View view) {
    	this.activity.toggleFlag();
    	this.activity.flagShown = !this.activity.flagShown;
    }
}
