/*
 * Click listener that ignores which button was pressed and finishes the Android activity that
 * MOMLBaseActivity.getActivity gives for base.
 */
package org.fenmevex.moml.core.framework;

import android.content.DialogInterface;

import org.fenmevex.moml.framework.pub.core.MOMLBaseActivity;

/**
 * Yes of the quit dialog: finishes the activity.
 */
public final class QuitDialogListener implements DialogInterface.OnClickListener {
	private final MOMLBaseActivity base;

	public QuitDialogListener(MOMLBaseActivity base) {
		this.base = base;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		MOMLBaseActivity.getActivity(base).finish();
	}
}
