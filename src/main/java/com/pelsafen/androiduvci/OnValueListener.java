/*
 * Single-method callback through which a component reports a new integer value.
 */
package com.pelsafen.androiduvci;

public interface OnValueListener {
  
  public void onValueChanged(int value);

}
