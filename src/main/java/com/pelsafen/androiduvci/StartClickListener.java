/*
 * On each click, hides the activity's menus and then calls startProcessing, in that order.
 */
package com.pelsafen.androiduvci;

import android.view.View;

class StartClickListener implements View.OnClickListener {
    final ProcessActivity activity;
	
	StartClickListener(ProcessActivity activity) 
	{
		this.activity = activity;
	}

	public void onClick(View view) {
        this.activity.hideMenus();
        this.activity.startProcessing();
    }
}
