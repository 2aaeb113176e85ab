/*
 * Button handler of the effects menu: it closes the menus, calls resetImage on ProcessActivity and
 * clears effectsToggle, leaving the image without any effect applied.
 */
package com.pelsafen.androiduvci;

import android.view.View;

class EffectsResetClickListener implements View.OnClickListener {
    final ProcessActivity activity;
	
	EffectsResetClickListener(ProcessActivity activity) 
	{
		this.activity = activity;
	}

	/**
	 * Resets the image instead of applying an effect, then unchecks effectsToggle.
	 */
	public void onClick(View view) {
        this.activity.hideMenus();
        this.activity.resetImage();
        this.activity.effectsToggle.setChecked(false);
    }
}
