/*
 * Puts both bars back to progress 100, which the minus-100 mapping turns into level 0. It then
 * resets the image and zeroes contrast and brightness directly.
 */
package com.pelsafen.androiduvci;

import android.view.View;
import android.widget.SeekBar;

class ResetSeekBarsListener implements View.OnClickListener {
    final ProcessActivity activity;
	
	ResetSeekBarsListener(ProcessActivity activity) 
	{
		this.activity = activity;
	}

	public void onClick(View view) {
    	SeekBar b1 = (SeekBar) this.activity.findViewById(R.id.seekBar1);
    	SeekBar b2 = (SeekBar) this.activity.findViewById(R.id.seekBar2);
    	b1.setProgress(100);
    	b2.setProgress(100);
    	this.activity.resetImage();
    	this.activity.contrast = 0;
    	this.activity.brightness = 0;
    }
}
