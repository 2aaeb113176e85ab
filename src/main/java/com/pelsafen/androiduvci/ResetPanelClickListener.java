package com.pelsafen.androiduvci;

import android.view.View;

class ResetPanelClickListener implements View.OnClickListener {
    final ProcessActivity activity; 
	
	ResetPanelClickListener(ProcessActivity activity) 
	{
		this.activity = activity;
	}

	/**
	 * Applies the second effect, then unchecks secondToggle rather than firstToggle.
	 */
	public void onClick(View view) {
        this.activity.hideMenus();
        this.activity.applySecondEffect();
        this.activity.secondToggle.setChecked(false);
    }
}
