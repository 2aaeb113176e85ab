/*
 * Mutable holder of index, count, value, position and weight, with no methods.
 */
package com.pelsafen.androiduvci;

public class GelBand {  
  
  int index;
  int count;
  float value;
  int position;
  float weight;
  
}
