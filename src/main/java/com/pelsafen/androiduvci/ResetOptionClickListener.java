package com.pelsafen.androiduvci;

import android.view.View;

class ResetOptionClickListener implements View.OnClickListener {
    final ProcessActivity activity;
	
	ResetOptionClickListener(ProcessActivity activity) 
	{
		this.activity = activity;
	}

	/**
	 * Resets the image instead of applying an effect, then unchecks moreToggle.
	 */
	public void onClick(View view) {
        this.activity.hideMenus();
        this.activity.resetImage();
        this.activity.moreToggle.setChecked(false);
    }
}
