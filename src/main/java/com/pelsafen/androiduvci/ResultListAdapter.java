/*
 * Lists the entries of one group in a ListView. items holds keys, groups maps each key to a list,
 * and position selects whose list is shown. Each row shows its 1-based number and a GelBand
 * weight, both right-aligned.
 */
package com.pelsafen.androiduvci;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

public class ResultListAdapter extends BaseAdapter {
	private Context context;
	private int position;
	private List items;
	private HashMap groups;
	

	public ResultListAdapter(Context ctx) {
		this.context = ctx;
		this.position = 0;
	}
	
	/**
	 * Right-aligns str in a field padding characters wide and does not cut longer text. For
	 * example, "7" with 3 becomes "  7".
	 */
	private String padLeft(String str, int padding) {
		return String.format("%1$" + padding + "s", str);
	}
	
	/**
	 * Does not notify observers itself, so the shown list changes only when the view next asks for
	 * its count and rows.
	 */
	public void setPosition(int p) {
		this.position = p;
	}
	
	public void setData(List ks, HashMap gs) {
		this.items = ks;
		this.groups = gs;
	}
	
	@Override
	public int getCount() {
		// setData must be called first; position picks the key in items whose group is listed.
		// With no keys, as when no band was found, the list is empty.
		if (this.items.isEmpty())
			return 0;
		return ((List) this.groups.get(this.items.get(this.position))).size();
	}

	@Override
	public Object getItem(int pos) {
		// Uses the same key as getCount, so pos must be below that count.
		return ((List) this.groups.get(this.items.get(this.position))).get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View view, ViewGroup parent) {
    	GelBand d = (GelBand) getItem(pos);
    	
		// Reuses a recycled row when one is given and inflates gel_molecular_row only when none is
		// passed.
		if(view==null){
	        LayoutInflater inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        view = inflater.inflate(R.layout.gel_molecular_row, null);
	    }
		((TextView) view.findViewById(R.id.textView1)).setText(this.padLeft(String.format("%d", pos + 1), 3));
		((TextView) view.findViewById(R.id.textView2)).setText(this.padLeft(String.format("%9.2f", d.weight), 13));
		return view;	
	}
}
