/*
 * Dialog button listener for the update offer. Any button closes the dialog, and only the positive
 * one passes control to the owner's confirmAllUpdateDialog.
 */
package org.fenmevex.moml.core.framework;

import android.content.DialogInterface;

/**
 * The buttons of the update dialog: yes asks to confirm, no closes it.
 */
final class AllUpdateClickListener implements DialogInterface.OnClickListener {
	private final MomlResourceManager owner;

	AllUpdateClickListener(MomlResourceManager owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		if (which == DialogInterface.BUTTON_POSITIVE) {
			owner.confirmAllUpdateDialog();
		}
	}
}
