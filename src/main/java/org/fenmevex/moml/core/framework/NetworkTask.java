/*
 * Wraps ResourceDownloadThread.openStream for one address as a Callable, so opening it can be
 * handed to an executor and its stream read back as the future's result.
 */
package org.fenmevex.moml.core.framework;

import java.util.concurrent.Callable;

/**
 * Opens an address for the main thread.
 */
final class NetworkTask implements Callable {
	private final ResourceDownloadThread downloader;
	private final String target;

	NetworkTask(ResourceDownloadThread downloader, String target) {
		this.downloader = downloader;
		this.target = target;
	}

	@Override
	public Object call() {
		return downloader.openStream(target);
	}
}
