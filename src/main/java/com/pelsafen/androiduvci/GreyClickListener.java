/*
 * Button handler of the more menu: it closes the menus, applies the grey effect through
 * ProcessActivity and clears moreToggle.
 */
package com.pelsafen.androiduvci;

import android.view.View;

class GreyClickListener implements View.OnClickListener {
    final ProcessActivity activity; 
	
	GreyClickListener(ProcessActivity activity) 
	{
		this.activity = activity;
	}

	/**
	 * Applies the grey effect, then unchecks moreToggle rather than effectsToggle.
	 */
	public void onClick(View view) {
        this.activity.hideMenus();
        this.activity.applyGrey();
        this.activity.moreToggle.setChecked(false);
    }
}
