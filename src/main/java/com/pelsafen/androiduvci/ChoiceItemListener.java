/*
 * Passes the chosen color on to the dialog's own listener, then dismisses the dialog, so a single
 * pick closes it.
 */
package com.pelsafen.androiduvci;

class ChoiceItemListener implements OnValueListener {
	final ColorPickerDialog dialog;
	
	ChoiceItemListener(ColorPickerDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onValueChanged(int color) {
		this.dialog.listener.onValueChanged(color);
		this.dialog.dismiss();
	}

}
