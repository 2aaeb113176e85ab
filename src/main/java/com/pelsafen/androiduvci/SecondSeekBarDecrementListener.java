/*
 * Each click steps the activity's seekBar2 down by one and stops at zero. setProgress then
 * notifies any change listener the bar has.
 */
package com.pelsafen.androiduvci;

import android.view.View;
import android.widget.SeekBar;

class SecondSeekBarDecrementListener implements View.OnClickListener {
    final ProcessActivity activity;
	
	SecondSeekBarDecrementListener(ProcessActivity activity) 
	{
		this.activity = activity;
	}

	public void onClick(View view) {
    	SeekBar bar = (SeekBar) this.activity.findViewById(R.id.seekBar2);
    	int p = bar.getProgress() - 1;
    	// At progress 0, p is -1, so the bar is left unchanged.
    	if (p >= 0) {
    		bar.setProgress(p);
    	}
    }
}
