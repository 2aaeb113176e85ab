package com.pelsafen.androiduvci;

import android.view.KeyEvent;
import android.widget.TextView;

import java.util.Locale;

class ValueEditorActionListener implements TextView.OnEditorActionListener {
    final MainActivity activity;
	
	ValueEditorActionListener(MainActivity activity)
	{
		this.activity = activity;
	}
	
	
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
    	String valstr = v.getText().toString();
    	// Empty text is left as is; text that is no number is cleared; other text is clamped to
    	// 0.01..30 and shown with two decimals and a point, e.g. 45 becomes 30.00.
    	if (!valstr.isEmpty()) {
    		float val;
    		try {
    			val = Float.valueOf(valstr).floatValue();
    		} catch (NumberFormatException e) {
    			v.setText("");
    			return false;
    		}
    		if (val < 0.01f) {
    			val = 0.01f;
    		} else if (val > 30.0f) {
    			val = 30.0f;
    		}
    		v.setText(String.format(Locale.US, "%2.2f", val));	
    	}
    	// Returning false lets the default editor action run as well.
    	return false;
    }
}
