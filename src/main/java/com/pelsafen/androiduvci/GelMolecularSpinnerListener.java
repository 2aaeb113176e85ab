/*
 * Passes the spinner's selected position to the activity's adapter and asks it to refresh its
 * views. A cleared selection leaves the adapter unchanged.
 */
package com.pelsafen.androiduvci;

import android.view.View;
import android.widget.AdapterView;

/** Gel Molecular Weight のスピナーコントロールのイベント リスナ。*/
class GelMolecularSpinnerListener implements
		AdapterView.OnItemSelectedListener {
	final GelMolecularActivity activity;
	GelMolecularSpinnerListener(GelMolecularActivity a){activity = a;}

	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		activity.adapter.setPosition(position);
		activity.adapter.notifyDataSetChanged();
	}

	public void onNothingSelected(AdapterView<?> parent) {
	}

}
