/*
 * Handles yes on the overwrite prompt by posting message 2 to the Gel linear activity's handler
 * and does nothing else itself.
 */
package com.pelsafen.androiduvci;

import android.content.DialogInterface;

/** Gel 対話ボックスの「保存」->「上書き」ボタンクリックリスナー。 */
class GelLinearOverwriteClickListener implements DialogInterface.OnClickListener {
	final GelLinearSaveClickListener parent;
	GelLinearOverwriteClickListener(GelLinearSaveClickListener p){parent = p;}

	public void onClick(DialogInterface dialog, int which) {
		parent.activity.handler.sendEmptyMessage(2);
	}
}
