/*
 * Button handler of the more menu: it closes the menus, applies the mirror effect through
 * ProcessActivity and clears moreToggle.
 */
package com.pelsafen.androiduvci;

import android.view.View;

class MirrorClickListener implements View.OnClickListener {
    final ProcessActivity activity;
	
	MirrorClickListener(ProcessActivity activity) 
	{
		this.activity = activity;
	}

	/**
	 * Applies the mirror effect, then unchecks moreToggle like the other buttons of its menu.
	 */
	public void onClick(View view) {
        this.activity.hideMenus();
        this.activity.applyMirror();
        this.activity.moreToggle.setChecked(false);
    }
}
