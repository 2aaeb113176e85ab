/*
 * Turns any move of seekBar1 into new brightness and contrast values on the activity, then asks
 * the activity to apply them. Both bars are read fresh by id, so the two levels stay in step
 * whichever bar last moved.
 */
package com.pelsafen.androiduvci;

import android.widget.SeekBar;

class FirstSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final ProcessActivity activity;
	
	FirstSeekBarListener(ProcessActivity activity) 
	{
		this.activity = activity;
	}

	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    	SeekBar b = (SeekBar) this.activity.findViewById(R.id.seekBar1);
    	// Levels are progress minus 100, e.g. 100 gives 0. seekBar1 sets brightness and seekBar2
    	// contrast.
    	this.activity.contrast = ((SeekBar) this.activity.findViewById(R.id.seekBar2)).getProgress() - 100;
    	this.activity.brightness = b.getProgress() - 100;
    	// applyLevels runs only after both fields are set, so it always sees the pair together.
    	this.activity.applyLevels();
    }

	public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
