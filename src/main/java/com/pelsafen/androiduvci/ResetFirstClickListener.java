package com.pelsafen.androiduvci;

import android.view.View;

class ResetFirstClickListener implements View.OnClickListener {
    final ProcessActivity activity;
	
	ResetFirstClickListener(ProcessActivity activity) 
	{
		this.activity = activity;
	}

	/**
	 * Same sequence as ResetSecondClickListener, except the first effect is applied instead of a
	 * reset.
	 */
	public void onClick(View view) {
        this.activity.hideMenus();
        this.activity.applyFirstEffect();
        this.activity.firstToggle.setChecked(false);
    }
}
