/*
 * Callable that runs MomlResourceManager.downloadToCache for one url, folder and file name and
 * returns its result, so the download can go through an executor and be awaited with a future.
 */
package org.fenmevex.moml.core.framework;

import java.util.concurrent.Callable;

/**
 * Downloads a resource into the cache for the main thread.
 */
final class ResLoadTask implements Callable {
	private final MomlResourceManager owner;
	private final String url;
	private final String path;
	private final String filename;

	ResLoadTask(MomlResourceManager owner, String url, String path, String filename) {
		this.owner = owner;
		this.url = url;
		this.path = path;
		this.filename = filename;
	}

	@Override
	public Object call() {
		return owner.downloadToCache(url, path, filename);
	}
}
