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
    	int p = bar.getProgress() + 1;
    	// Steps seekBar2 up by one, stopping one below the maximum: with max 200, the highest
    	// value reached is 199.
    	if (p < bar.getMax()) {
    		bar.setProgress(p);
    	}
    }
}
