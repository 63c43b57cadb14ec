/*
 * Resumes the view load only once the view has a size; otherwise it only sets host.pendingLayout.
 */
package org.fenmevex.moml.core.framework;

/**
 * Carries on the load that ViewHost.checkResUpdate left once the resource update has finished.
 */
public final class ResUpdateListener {
	private final ViewHost host;

	ResUpdateListener(ViewHost host) {
		this.host = host;
	}

	public void onUpdateFinished() {
		// Both sides must be nonzero; a view that is 0 in either has not been laid out yet.
		if (host.view.getWidth() != 0 && host.view.getHeight() != 0) {
			ViewHost.startViewLoad(host);
		} else {
			host.pendingLayout = true;
		}
	}
}
