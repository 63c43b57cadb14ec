/*
 * Handles install-flow messages for a MomlResourceManager by reading and calling its
 * package-private fields directly. Code 21 carrying the version URL starts a full resource update.
 * Code 1 requests version info again, and -1 ends an update by notifying the listener.
 */
package org.fenmevex.moml.core.framework;

import android.os.Handler;
import android.os.Message;

final class InstallHandler extends Handler
{
	private MomlResourceManager owner;

	InstallHandler(MomlResourceManager owner)
	{
		this.owner = owner;
	}

	@Override
	public final void handleMessage(Message msg)
	{
		new StringBuilder("m_hInstall : msg.what : ").append(msg.what);
		Logger.d();
		switch (msg.what) {
		case 21:
			Logger.d();

			Object url = msg.obj;
			if (url.equals(this.owner.resVersionInfo.getVersionUrl())) {
				this.owner.allResourceUpdate();
			}
			break;
		case 1:
			Logger.d();

			this.owner.resVersionManager.requestVersion(this.owner.installHandler, 1);

			this.owner.resVersionManager.requestVersion(this.owner.installHandler, 0);
			break;
		// The updating flag is cleared only when a listener is registered.
		case -1:
			if (this.owner.updateListener != null) {
				this.owner.updating = false;
				this.owner.updateListener.onUpdateFinished();
			}
			break;
		}
	}
}
