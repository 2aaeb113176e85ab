/*
 * Shows the seek bar's progress plus one as a percentage in textView4 of the given view, so
 * progress 0 reads "1%". Starting and stopping a drag do nothing.
 */
package com.pelsafen.androiduvci;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * 励起ライトのスイッチ変換時のスライドバーのスクロールのイベントリスナ。
 */
class MainSeekBarListener implements SeekBar.OnSeekBarChangeListener {
	private final View view;
	final MainActivity activity;
	MainSeekBarListener(MainActivity a,View v){
		activity = a;
		view = v;
	}

	public void onProgressChanged(SeekBar seekBar1, int progress,
			boolean fromUser) {
		TextView t4 = (TextView) view.findViewById(R.id.textView4);
		t4.setText(Integer.toString(progress + 1) + "%");
	}

	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
