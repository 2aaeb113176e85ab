/*
 * Receives the entry a number pad confirms, as unparsed text such as "12.5".
 */
package com.pelsafen.androiduvci;

public interface NumberEntryCallback {
	public abstract void onValueEntered(String value);
}
