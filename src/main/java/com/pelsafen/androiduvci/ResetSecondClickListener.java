package com.pelsafen.androiduvci;

import android.view.View;

class ResetSecondClickListener implements View.OnClickListener {
    final ProcessActivity activity;
	
	ResetSecondClickListener(ProcessActivity activity) 
	{
		this.activity = activity;
	}

	/**
	 * Resets the image instead of applying an effect, then unchecks firstToggle.
	 */
	public void onClick(View view) {
        this.activity.hideMenus();
        this.activity.resetImage();
        this.activity.firstToggle.setChecked(false);
    }
}
