/*
 * Turns any move of seekBar2 into new contrast and brightness values on the activity, then asks
 * the activity to apply them. Both bars are read fresh by id, so the two levels stay in step
 * whichever bar last moved.
 */
package com.pelsafen.androiduvci;

import android.widget.SeekBar;

class SecondSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final ProcessActivity activity;
	
	SecondSeekBarListener(ProcessActivity activity) 
	{
		this.activity = activity;
	}

	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    	SeekBar b = (SeekBar) this.activity.findViewById(R.id.seekBar2);
    	// Levels are progress minus 100, e.g. 150 gives 50. seekBar2 sets contrast and seekBar1
    	// brightness.
    	this.activity.contrast = b.getProgress() - 100;
    	this.activity.brightness = ((SeekBar) this.activity.findViewById(R.id.seekBar1)).getProgress() - 100;
    	// applyLevels runs only after both fields are set, so it always sees the pair together.
    	this.activity.applyLevels();
    }

	public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
