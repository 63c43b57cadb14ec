/*
 * Thread that runs one MomlResourceManager job chosen by type; any type other than 0, 1 or 2 makes
 * run return without doing anything. The two-argument constructor leaves handler and urlList null,
 * which fits types 0 and 1; type 2 passes both to getResources.
 */
package org.fenmevex.moml.core.framework;

import android.os.Handler;

import java.util.ArrayList;

/**
 * Runs a resource task off the main thread: 0 installs the application, 1 updates it, 2 fetches
 * the listed resources that need an update.
 */
public final class ResUpdateThread extends Thread {
	private final MomlResourceManager manager;
	private final int type;
	private final Handler handler;
	private final ArrayList urlList;

	public ResUpdateThread(MomlResourceManager manager, int type) {
		this(manager, type, null, null);
	}

	public ResUpdateThread(MomlResourceManager manager, int type, Handler handler, ArrayList urlList) {
		this.manager = manager;
		this.type = type;
		this.handler = handler;
		this.urlList = urlList;
	}

	@Override
	public void run() {
		if (type == 0) {
			manager.installApplication();
		} else if (type == 1) {
			manager.startApplication();
		} else if (type == 2) {
			manager.getResources(handler, urlList);
		}
	}
}
