/*
 * Handles a tap on a band row of the expandable list: records the tapped group and child in
 * GelLinearActivity, then opens a NumberPadDialog built with that activity.
 */
package com.pelsafen.androiduvci;

import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ExpandableListView;

/** Opens the number pad for the concentration of the band clicked. */
class GelChildClickListener implements
		ExpandableListView.OnChildClickListener {
	final GelLinearActivity activity;
	GelChildClickListener(GelLinearActivity a){activity = a;}

	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		// Stored first; the dialog is given only the activity, so these two fields are where the
		// tapped position is kept.
		activity.selectedGroup = groupPosition;
		activity.selectedChild = childPosition;
		NumberPadDialog dlg = new NumberPadDialog(activity, activity, "1");
		dlg.setMaxLength(12);
		dlg.show();
		// setLayout comes after show(), when the dialog window exists: 300 pixels wide, height
		// fitted to the content.
		dlg.getWindow().setLayout(300, LayoutParams.WRAP_CONTENT);
		return true;
	}
}
