/*
 * On each click, closes the activity's menus and then shows its panel, in that order.
 */
package com.pelsafen.androiduvci;

import android.view.View;

class ShowPanelClickListener implements View.OnClickListener {
    final ProcessActivity activity;
	
	ShowPanelClickListener(ProcessActivity activity) 
	{
		this.activity = activity;
	}

	public void onClick(View view) {
        this.activity.hideMenus();
        this.activity.showPanel();
    }
}
