/*
 * Each click steps the activity's seekBar2 up by one. Because the move goes through setProgress,
 * any change listener on the bar sees it just as it would see a drag.
 */
package com.pelsafen.androiduvci;

import android.view.View;
import android.widget.SeekBar;

class SecondSeekBarIncrementListener implements View.OnClickListener {
    final ProcessActivity activity;
	
	SecondSeekBarIncrementListener(ProcessActivity activity) 
	{
		this.activity = activity;
	}

	public void onClick(View view) {
    	SeekBar bar = (SeekBar) this.activity.findViewById(R.id.seekBar2);
    	// At the maximum, p is one past it, so the existing check leaves the bar unchanged.
    	int p = bar.getProgress() + 1;
    	// Steps seekBar2 up by one, never above the maximum.
    	if (p <= bar.getMax()) {
    		bar.setProgress(p);
    	}
    }
}
