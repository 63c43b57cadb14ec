/*
 * Receives completion messages for the manager's own update downloads. Code 34 clears updating and
 * notifies the listener when one is set, then sends 110 to ProgressActivity if it exists. Codes 21
 * and 33 are only logged.
 */
package org.fenmevex.moml.core.framework;

import android.os.Handler;
import android.os.Message;

final class UpdateHandler extends Handler
{
	private MomlResourceManager owner;

	UpdateHandler(MomlResourceManager owner)
	{
		this.owner = owner;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what)
		{
		case 34:
			if (this.owner.updateListener != null) {
				this.owner.updating = false;
				this.owner.updateListener.onUpdateFinished();
			}

			if (ProgressActivity.getInstance() != null) {
				ProgressActivity.getHandler().sendEmptyMessage(110);
			}
			break;
		case 21:
			Logger.d();
			break;
		case 33:
			Logger.d();
		}
	}
}
