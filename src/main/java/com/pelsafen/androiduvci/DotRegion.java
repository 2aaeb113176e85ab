/*
 * Mutable holder of left, top, width, height and a Rect, with no behavior.
 */
package com.pelsafen.androiduvci;

import android.graphics.Rect;

public class DotRegion {

  public int left;
  public int top;
  public int width;
  public int height;
  public Rect bounds;
}
