/*
 * Handles yes on the JPEG overwrite prompt by posting message 1 to the molecular weight activity's
 * handler. The CSV prompt posts message 2 instead.
 */
package com.pelsafen.androiduvci;

import android.content.DialogInterface;

/**
 * Gel Molecular Weight 画面の保存対話ボックスの「JPEG保存」->「上書き」ボタンのクリックリスナ。
 */
class GelMolecularOverwriteJpgListener implements DialogInterface.OnClickListener {
	final GelMolecularSaveJpgListener parent;
	GelMolecularOverwriteJpgListener(GelMolecularSaveJpgListener p){parent = p;}

	public void onClick(DialogInterface dialog, int which) {
		parent.activity.handler.sendEmptyMessage(1);
	}
}
