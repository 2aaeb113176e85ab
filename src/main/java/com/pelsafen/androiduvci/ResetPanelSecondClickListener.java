package com.pelsafen.androiduvci;

import android.view.View;

class ResetPanelSecondClickListener implements View.OnClickListener {
    final ProcessActivity activity;
	
	ResetPanelSecondClickListener(ProcessActivity activity) 
	{
		this.activity = activity;
	}

	/**
	 * Applies the third effect, then unchecks secondToggle like the other panel resets.
	 */
	public void onClick(View view) {
        this.activity.hideMenus();
        this.activity.applyThirdEffect();
        this.activity.secondToggle.setChecked(false);
    }
}
