package com.pelsafen.androiduvci;

import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;

/** Gel Molecular Weight のグリッドアイテムクリック リスナ。*/
class GelMolecularItemClickListener implements
		AdapterView.OnItemClickListener {
	final GelMolecularActivity activity;
	GelMolecularItemClickListener(GelMolecularActivity a){activity = a;}

	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Position 0 opens nothing. Other positions map one lower: position 3 sets selectedPosition
		// 2.
		if (position != 0) {
			activity.selectedPosition = position - 1;
			NumberPadDialog dlg = new NumberPadDialog(activity,
					activity, "1");
			dlg.setMaxLength(12);
			dlg.show();
			// Width is fixed at 300 pixels once the dialog is showing.
			dlg.getWindow().setLayout(300, LayoutParams.WRAP_CONTENT);
		}
	}
}
