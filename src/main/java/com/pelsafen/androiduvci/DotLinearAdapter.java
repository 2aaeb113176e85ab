/*
 * Supplies one list row per GelBand in the raw List, in list order. Each row shows a 1-based row
 * number, the band's count and its value to two decimals, right-aligned so the columns line up.
 */
package com.pelsafen.androiduvci;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class DotLinearAdapter extends BaseAdapter {

  private Context context;
  private List items;

  public DotLinearAdapter(Context context, List items) {
    this.context = context;
    this.items = items;
  }

  /**
   * Right-aligns source to length characters, so padLeft("7", 3) gives "  7". Longer text is not
   * cut.
   */
  private String padLeft(String source, int length) {
    return String.format("%1$" + length + "s", source);
  }

  @Override
  public int getCount() {
    return items.size();
  }

  @Override
  public Object getItem(int position) {
    return items.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    View v = convertView;
    // The raw List must hold only GelBand objects, or this cast throws ClassCastException.
    GelBand element = (GelBand) getItem(position);

    // A recycled row is reused as is, and all three of its text views are overwritten below.
    if (convertView == null) {
      LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      v = vi.inflate(R.layout.dot_linear_row, null); 
    }

    TextView textView;
    textView = (TextView) v.findViewById(R.id.textView1);
    // Row numbers start at 1, so position 0 shows "  1" once padded to width 3.
    String result = String.format("%d", position + 1);
    textView.setText( padLeft(result, 3) );

    textView = (TextView) v.findViewById(R.id.textView2);
    result = String.format("%9d", element.count);
    textView.setText( padLeft(result, 9) );

    textView = (TextView) v.findViewById(R.id.textView3);
    // For value 3.5, %9.2f gives "     3.50" (9 characters), and padLeft adds four more spaces to
    // reach 13.
    result = String.format("%9.2f", element.value);
    textView.setText( padLeft(result, 13) );

    return v;

  }

}
