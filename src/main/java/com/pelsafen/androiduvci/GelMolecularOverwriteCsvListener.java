/*
 * Handles yes on the CSV overwrite prompt by posting message 2 to the molecular weight activity's
 * handler. The JPEG prompt posts message 1 instead.
 */
package com.pelsafen.androiduvci;

import android.content.DialogInterface;

/**
 * Gel Molecular Weight 画面の保存対話ボックスの「CSV保存」->「上書き」ボタンのクリックリスナ。
 */
class GelMolecularOverwriteCsvListener implements DialogInterface.OnClickListener {
	final GelMolecularSaveCsvListener parent;
	GelMolecularOverwriteCsvListener(GelMolecularSaveCsvListener p){parent = p;}

	public void onClick(DialogInterface dialog, int which) {
		parent.activity.handler.sendEmptyMessage(2);
	}
}
