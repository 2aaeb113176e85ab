/*
 * Button handler of the effects menu: it closes the menus, applies the invert effect through
 * ProcessActivity and clears effectsToggle.
 */
package com.pelsafen.androiduvci;

import android.view.View;

class InvertClickListener implements View.OnClickListener {
    final ProcessActivity activity;
	
	InvertClickListener(ProcessActivity activity) 
	{
		this.activity = activity;
	}

	/**
	 * Same sequence as EffectsResetClickListener, except the invert effect is applied instead of a
	 * reset.
	 */
	public void onClick(View view) {
        this.activity.hideMenus();
        this.activity.applyInvert();
        this.activity.effectsToggle.setChecked(false);
    }
}
