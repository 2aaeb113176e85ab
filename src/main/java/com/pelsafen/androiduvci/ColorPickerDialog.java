/*
 * Shows a dialog whose only content is a color wheel view that starts at the color given to the
 * constructor. Picks are handled by a ChoiceItemListener bound to this dialog.
 */
package com.pelsafen.androiduvci;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

/**
 * これはカラーピッカーの対話ボックスクラスでオブジェクトの線の色を指定のなかに使います。
 */
 public class ColorPickerDialog extends Dialog {
	private int color;
	OnValueListener listener;
	public ColorPickerDialog(Context c, OnValueListener l, int initialColor) {
		super(c);
		listener = l;
		color = initialColor;
	}
	/**
	 * The wheel is built here, so the color must already be set by the constructor when the dialog
	 * first shows.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ChoiceItemListener cil = new ChoiceItemListener(this);
		ColorWheelView cwv = new ColorWheelView(getContext(), cil, color);
		setContentView(cwv);
		setTitle("Pick a Color");
	}
}
