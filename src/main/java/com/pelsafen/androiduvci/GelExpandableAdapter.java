/*
 * Backs an expandable list whose groups are lane numbers and whose children are GelBand rows.
 * groups fixes the group order, and childrenByGroup maps each group object to its List of
 * children, so every group needs an entry there or child lookups throw NullPointerException. Child
 * rows take one of two layouts, chosen by mode: by default they show index, count and value, and
 * after setMolecularMode only index and value.
 */
package com.pelsafen.androiduvci;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

public class GelExpandableAdapter
    extends BaseExpandableListAdapter {
  
  /**
   * 0 selects the linear row layout and any positive value the molecular one. Only
   * setMolecularMode changes it.
   */
  private int mode = 0;
  private Context context;
  private List groups;
  private HashMap childrenByGroup;

  public GelExpandableAdapter(Context context, List groups,
      HashMap childrenByGroup) {
    this.context = context;
    this.groups = groups;
    this.childrenByGroup = childrenByGroup;
  }

  private String padLeft(String source, int length) {
    return String.format("%1$" + length + "s", source);
  }
  
  /**
   * Switches child rows to the molecular layout. No method sets mode back to 0, and this one does
   * not notify the list.
   */
  public void setMolecularMode() {
    mode = 1;
  }

  @Override
  public Object getChild(int groupPosition, int childPosition) {
    // The child list is found by the group object itself, not by its position.
    List children = (List) childrenByGroup.get(groups.get(groupPosition));
    return children.get(childPosition);
  }

  @Override
  public long getChildId(int groupPosition, int childPosition) {

    // Child ids are positions within a group, so they repeat across groups.
    return childPosition;
  }

  @Override
  public View getChildView(int groupPosition, final int childPosition,
      boolean isLastChild, View convertView, ViewGroup parent) {

    GelBand element = (GelBand) getChild(groupPosition, childPosition);
    // With mode 1, a band with index 4 and value 3.5 shows "  4" and "         3.50"; the count is
    // not shown.
    if (mode > 0) {
      if (convertView == null) {
        LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = vi.inflate(R.layout.gel_molecular_row, null); 
      }

      TextView textView;
      textView = (TextView) convertView.findViewById(R.id.textView1);
      // Shows the band's own index rather than the row position.
      String result = String.format("%d", element.index);
      textView.setText( padLeft(result, 3) );

      textView = (TextView) convertView.findViewById(R.id.textView2);
      result = String.format("%9.2f", element.value);
      textView.setText( padLeft(result, 13) );
    } else {
      if (convertView == null) {
        LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        convertView = vi.inflate(R.layout.gel_linear_row, null); 
      }

      TextView textView;
      textView = (TextView) convertView.findViewById(R.id.textView1);
      String result = String.format("%d", element.index);
      textView.setText( padLeft(result, 3) );

      textView = (TextView) convertView.findViewById(R.id.textView2);
      result = String.format("%d", element.count);
      textView.setText( padLeft(result, 9) );

      textView = (TextView) convertView.findViewById(R.id.textView3);
      result = String.format("%9.2f", element.value);
      textView.setText( padLeft(result, 13) );
    }

    return convertView;
  }

  @Override
  public int getChildrenCount(int groupPosition) {
    List children = (List) childrenByGroup.get(groups.get(groupPosition));
    return children.size();
  }

  @Override
  public Object getGroup(int groupPosition) {
    return groups.get(groupPosition);
  }

  @Override
  public int getGroupCount() {
    return groups.size();
  }

  @Override
  public long getGroupId(int groupPosition) {
    return groupPosition;
  }

  @Override
  public View getGroupView(int groupPosition, boolean isExpanded,
      View convertView, ViewGroup parent) {
    // Groups must be Integer lane numbers: the cast fails for any other type, and unboxing a null
    // group throws NullPointerException.
    int lane = (Integer) getGroup(groupPosition);
    if (convertView == null) {
      LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      convertView = vi.inflate(R.layout.gel_linear_group, null);
    }
    TextView textView = (TextView) convertView.findViewById(R.id.textView1);
    // For lane 2 the header reads "Lane 2".
    textView.setText( String.format("Lane %d", lane) );
    
    return convertView;
  }

  @Override
  public boolean hasStableIds() {
    // Ids are positions rather than keys tied to the data, so they are reported as unstable.
    return false;
  }

  @Override
  public boolean isChildSelectable(int groupPosition, int childPosition) {
    return true;
  }

}
