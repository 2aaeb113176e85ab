/*
 * Mutable record of a label, rank, start and end, with no behavior.
 */
package com.pelsafen.androiduvci;

public class AnalysisItem {
  
  public String label;
  public int rank;
  public int start;
  public int end;

}
