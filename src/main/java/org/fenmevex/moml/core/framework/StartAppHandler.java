/*
 * Drives the start-application flow for a MomlResourceManager. Replies about the version URL
 * either fall back to a full install or save the version comparison and renew outdated resources.
 * Code 1 repeats the version requests.
 */
package org.fenmevex.moml.core.framework;

import android.os.Handler;
import android.os.Message;

final class StartAppHandler extends Handler
{
	private MomlResourceManager owner;

	StartAppHandler(MomlResourceManager owner)
	{
		this.owner = owner;
	}

	@Override
	public final void handleMessage(Message msg)
	{
		new StringBuilder("m_hStartApp() : msg.what : ").append(msg.what);
		Logger.d();
		switch (msg.what) {
		case 20:
		{
			Object url = msg.obj;
			if (url.equals(this.owner.resVersionInfo.getVersionUrl()))
				this.owner.installApplication();
			break;
		}
		case 21:
		{
			Logger.d();

			Object url = msg.obj;
			if (url.equals(this.owner.resVersionInfo.getVersionUrl())) {
				// compareAndSave is called before renewAllResources collects the resource paths
				// and filters them.
				this.owner.resVersionManager.compareAndSave();
				this.owner.renewAllResources();
			}
			break;
		}
		case 1:
			Logger.d();

			this.owner.resVersionManager.requestVersion(this.owner.startAppHandler, 1);

			this.owner.resVersionManager.requestVersion(this.owner.startAppHandler, 0);
			break;
		}
	}
}
