/*
 * Listener for the second dialog of the update flow: every button dismisses it, and only the
 * positive button calls the owner's allResourceUpdate.
 */
package org.fenmevex.moml.core.framework;

import android.content.DialogInterface;

/**
 * The buttons of the confirm dialog: yes updates every resource, no closes it.
 */
final class ConfirmAllUpdateClickListener implements DialogInterface.OnClickListener {
	private final MomlResourceManager owner;

	ConfirmAllUpdateClickListener(MomlResourceManager owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		if (which == DialogInterface.BUTTON_POSITIVE) {
			owner.allResourceUpdate();
		}
	}
}
