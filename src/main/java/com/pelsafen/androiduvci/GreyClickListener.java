package com.pelsafen.androiduvci;

import android.view.View;

class GreyClickListener implements View.OnClickListener {
    final ProcessActivity activity; 
	
	GreyClickListener(ProcessActivity activity) 
	{
		this.activity = activity;
	}

	/**
	 * Applies the grey effect, then unchecks secondToggle rather than firstToggle.
	 */
	public void onClick(View view) {
        this.activity.hideMenus();
        this.activity.applyGrey();
        this.activity.secondToggle.setChecked(false);
    }
}
