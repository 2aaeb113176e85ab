/*
 * Builds a decimal string from button presses in a dialog display and checks each candidate
 * against a length limit and a two-decimals rule. On confirm, it hands the final text to a
 * callback. onCreate chooses one of two layouts from the constructor's variant, binds all fifteen
 * buttons and routes every click to the single onClick. onClick works on a copy of the display
 * text and writes it back only when every check passes, so a rejected press leaves the display as
 * it was.
 */
package com.pelsafen.androiduvci;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

public class NumberPadDialog extends Dialog implements View.OnClickListener  {
	/**
	 * Holds the entry being built. onClick reads it at the start of each press as the current
	 * value.
	 */
	private TextView displayView;
	private Button oneButton;
	private Button twoButton;
	private Button threeButton;
	private Button fourButton;
	private Button fiveButton;
	private Button sixButton;
	private Button sevenButton;
	private Button eightButton;
	private Button nineButton;
	private ImageButton backspaceButton;
	private Button zeroButton;
	private Button clearButton;
	private Button confirmButton;
	private Button cancelButton;
	private Button decimalButton;
	/**
	 * Upper bound on the display text's length, with the dot counted. The default is 9.
	 */
	private int maxLength = 9;
	private NumberEntryCallback callback;
	/**
	 * 0 when the constructor's variant string is empty, otherwise 1. onCreate shows layout number2
	 * for 0 and number for 1.
	 */
	private int layoutVariant;
	
	public NumberPadDialog(Context ctx, NumberEntryCallback nec, String variant) {
		super(ctx);
		this.callback = nec;
		// variant must be non-null because isEmpty is called on it. Only whether it is empty
		// matters, not its text.
		if (variant.isEmpty()) {
			this.layoutVariant = 0;
		} else {
			this.layoutVariant = 1;
		}
	}
	
	/**
	 * Takes effect from the next press. Any press whose result would be longer than this limit is
	 * dropped.
	 */
	void setMaxLength(int maxLen) {
		this.maxLength = maxLen;
	}
	
	@Override
	public void onClick(View view) {
		String value = this.displayView.getText().toString();
		int len = value.length();
		// A display of just "0" is a placeholder, so a digit from 1 to 9 replaces it instead of
		// appending. For example, "0" then 5 gives "5", not "05".
		if ((len == 1) && value.charAt(0) == '0') {
			switch (view.getId()) {
			case R.id.button1:
			case R.id.button2:
			case R.id.button3:
			case R.id.button4:
			case R.id.button5:
			case R.id.button6:
			case R.id.button7:
			case R.id.button8:
			case R.id.button9:
				value = "";
			}
		}
		// len still holds the length from before the press, even if value was just cleared above.
		// The zero and dot checks below rely on that.
		switch (view.getId()) {
		case R.id.button1:
			value += "1";
			break;
		case R.id.button2:
			value += "2";
			break;
		case R.id.button3:
			value += "3";
			break;
		case R.id.button4:
			value += "4";
			break;
		case R.id.button5:
			value += "5";
			break;
		case R.id.button6:
			value += "6";
			break;
		case R.id.button7:
			value += "7";
			break;
		case R.id.button9:
			value += "9";
			break;
		case R.id.button8:
			value += "8";
			break;
		// button14 resets the entry to the placeholder "0".
		case R.id.button14:
			value = "0";
			break;
		case R.id.button11:
			// no leading zeros and no zero on an empty display
			if (((len == 1) && (value.charAt(0) != '0')) || (len >= 2)) {
				value += "0";
			}
			break;
		case R.id.button12:
			// A dot needs text before it. On an empty display the press returns without changing
			// anything.
			if (len == 0) {
				return;
			} else {
				value += ".";
			}
			break;
		case R.id.imageButton1:
			// Backspace drops the last character and falls back to "0" instead of leaving the
			// display empty. For example, "7" becomes "0".
			if (len > 0) {
				value = value.substring(0, len - 1);
				if (value.length() == 0) {
					value = "0";
				}
			}
			break;
		}

		// The check runs after the new text is built, so a press that would go past maxLength
		// returns and the display keeps its old text.
		if (value.length() > this.maxLength) {
			return;
		}
		
		// allow a single decimal point with at most two digits after it
		int dotPos = value.indexOf('.', 0);
		// dotPos < len is true only when the dot was already in the text before this press, so a
		// dot that has just been typed passes. After that, a third decimal is refused, for example
		// "1.25" plus 3 gives "1.253" and 1 + 3 < 5. A second dot is refused too.
		if ((dotPos >= 0) && (dotPos < len)) {
			if (((dotPos + 3) < value.length()) || (value.indexOf('.', dotPos + 1) >= 0)) {
				return;
			}
		}

		// Confirm passes the current text to the callback and closes the dialog. Cancel only
		// closes it. Both branches still go on to setText afterwards.
		if (view.getId() == R.id.button10) {
			if (value.isEmpty()) {
				return;
			}
			this.callback.onValueEntered(value);
			cancel();
		} else if (view.getId() == R.id.button13) {
			cancel();
		}
		
		this.displayView.setText(value);
	}
	
	/**
	 * Inflates the layout chosen by layoutVariant, so both layouts need every id looked up here.
	 * If one is missing, its field stays null and setOnClickListener throws.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (this.layoutVariant == 0) {
			setContentView(R.layout.number2);
		} else {
			setContentView(R.layout.number);
		}
		setTitle(this.getContext().getResources().getString(R.string.s_number_enter));
		this.zeroButton = ((Button) findViewById(R.id.button11));
        this.oneButton = ((Button) findViewById(R.id.button1));
        this.twoButton = ((Button) findViewById(R.id.button2));
        this.threeButton = ((Button) findViewById(R.id.button3));
        this.fourButton = ((Button) findViewById(R.id.button4));
        this.fiveButton = ((Button) findViewById(R.id.button5));
        this.sixButton = ((Button) findViewById(R.id.button6));
        this.sevenButton = ((Button) findViewById(R.id.button7));
        this.eightButton = ((Button) findViewById(R.id.button8));
        this.nineButton = ((Button) findViewById(R.id.button9));
        this.backspaceButton = ((ImageButton) findViewById(R.id.imageButton1));
        this.decimalButton = ((Button) findViewById(R.id.button12));
        this.confirmButton = ((Button) findViewById(R.id.button10));
        this.cancelButton = ((Button) findViewById(R.id.button13));
        this.displayView = ((TextView) findViewById(R.id.textView2));
        this.clearButton = ((Button) findViewById(R.id.button14));

        this.zeroButton.setOnClickListener(this);
        this.oneButton.setOnClickListener(this);
        this.twoButton.setOnClickListener(this);
        this.threeButton.setOnClickListener(this);
        this.fourButton.setOnClickListener(this);
        this.fiveButton.setOnClickListener(this);
        this.sixButton.setOnClickListener(this);
        this.sevenButton.setOnClickListener(this);
        this.eightButton.setOnClickListener(this);
        this.nineButton.setOnClickListener(this);
        this.backspaceButton.setOnClickListener(this);
        this.decimalButton.setOnClickListener(this);
        this.confirmButton.setOnClickListener(this);
        this.cancelButton.setOnClickListener(this);
        this.clearButton.setOnClickListener(this);
	}
}
