/*
 * Calls toggleNote and only then flips noteShown, so the field still holds its old value while
 * toggleNote runs.
 */
package com.pelsafen.androiduvci;

import android.view.View;

class ToggleNoteClickListener implements View.OnClickListener {
    final ProcessActivity activity;
	
	ToggleNoteClickListener(ProcessActivity activity) 
	{
		this.activity = activity;
	}

	public void onClick(View view) {
    	this.activity.toggleNote();
    	this.activity.noteShown = !this.activity.noteShown;
    }
}
