/*
 * A later result for the same request code overwrites the earlier array, and entries are never
 * removed, so a reused code returns the old array until the new result arrives.
 */
package org.fenmevex.moml.core.framework;

import java.util.HashMap;

/**
 * Keeps the grant results of permission requests by request code, for the code that asked.
 */
public final class PermissionManager {
	private final HashMap<Integer, int[]> results = new HashMap<Integer, int[]>();

	public synchronized void onPermissionsResult(int requestCode, int[] grantResults) {
		results.put(requestCode, grantResults);
	}

	/**
	 * Null until the result of that request has come.
	 */
	public synchronized int[] getGrantResults(int requestCode) {
		return results.get(requestCode);
	}
}
