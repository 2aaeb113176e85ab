/*
 * Copies the settings dialog's controls into activity.settings when the button is clicked, then
 * applies and saves them. Checkboxes and the seek bar are looked up through the dialog. Both radio
 * groups and the exposure field are looked up through the view passed to the constructor, so that
 * view must be the one that contains them.
 */
package com.pelsafen.androiduvci;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import java.util.Locale;

/**
 * main画面の設定対話ボックスの閉じるボタンイベント リスナ。
 */
class MainSettingsDialogListener implements DialogInterface.OnClickListener {
	private final View view;
	final MainActivity activity;
	MainSettingsDialogListener(MainActivity a,View v){
		activity = a;
		view = v;
	}

	public void onClick(DialogInterface dialog, int which) {
		Dialog dlg = Dialog.class.cast(dialog);
		CheckBox c;
		c = (CheckBox) dlg.findViewById(R.id.checkBox1);
		if (c.isChecked()) {
			activity.settings.checkBox1On = true;
		} else {
			activity.settings.checkBox1On = false;
		}
		// Live View
		c = (CheckBox) dlg.findViewById(R.id.checkBox2);
		if (c.isChecked()) {
			activity.settings.liveView = true;
		} else {
			activity.settings.liveView = false;
		}
		// Optical Mist
		c = (CheckBox) dlg.findViewById(R.id.checkBox3);
		if (c.isChecked()) {
			activity.settings.opticalMist = true;
		} else {
			activity.settings.opticalMist = false;
		}

		// radio0 clears secondPrintMode. Any other choice, including no selection (-1), sets it.
		RadioGroup g = (RadioGroup) view.findViewById(R.id.radioGroup1);
		/*
		 * ここで”TRE印刷”と”TG印刷”を振り分けます。
		 */
		if (g.getCheckedRadioButtonId() == R.id.radio0) {
			activity.settings.secondPrintMode = false;
		} else {
			activity.settings.secondPrintMode = true;
		}
		c = (CheckBox) dlg.findViewById(R.id.checkBox5);
		if (c.isChecked()) {
			activity.settings.checkBox5On = true;
		} else {
			activity.settings.checkBox5On = false;
		}
		c = (CheckBox) dlg.findViewById(R.id.checkBox6);
		if (c.isChecked()) {
			activity.settings.checkBox6On = true;
		} else {
			activity.settings.checkBox6On = false;
		}
		SeekBar s = (SeekBar) dlg.findViewById(R.id.seekBar1);
		// Stored as progress plus one, so progress 0 gives level 1, matching the percentage label
		// of the seek bar.
		activity.settings.excitationLevel = s.getProgress() + 1;

		g = (RadioGroup) view.findViewById(R.id.radioGroup2);
		// radio2 makes manualExposure false. Any other choice, or no selection, makes it true, and
		// only then is the typed value read below.
		if (g.getCheckedRadioButtonId() == R.id.radio2) {
			activity.settings.manualExposure = false;
		} else {
			activity.settings.manualExposure = true;
		}

		EditText et = (EditText) view.findViewById(R.id.editText1);
		String text_et = et.getText().toString();
		// The typed exposure applies only in manual mode with non-empty text; text that is no
		// number leaves the exposure as it was.
		if (!text_et.isEmpty() && activity.settings.manualExposure) {
			try {
				float f = Float.valueOf(text_et);
				// Out-of-range values are clamped to 0.01..30, as in the exposure field: 45 becomes 30.
				if (f < 0.01f) {
					f = 0.01f;
				} else if (f > 30) {
					f = 30;
				}
				// Formatted with a point and two decimals in any locale, so 2.5 is stored as
				// "2.50".
				activity.settings.exposure = String.format(Locale.US, "%2.2f", f);
			} catch (NumberFormatException e) {
			}
		}
		// The new values are applied first and then saved.
		activity.applySettings(false);
		activity.saveSettings();
	}
}
