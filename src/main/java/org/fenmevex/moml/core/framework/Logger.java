package org.fenmevex.moml.core.framework;

import android.content.Context;

/**
 * The runtime's log points. Their messages were left out of this code, so the calls carry none.
 */
public final class Logger {

	private Logger() {
	}

	public static void d() {
	}

	public static void debug() {
	}

	public static void flush() {
	}

	public static void log() {
	}

	public static void logDebug() {
	}

	public static void logVerbose() {
	}

	public static void trace() {
	}

	public static void warn() {
	}

	/**
	 * The app's expansion files (main and patch, by version code) in its obb folder.
	 */
	public static FallbackResourceLoader createFallbackLoader(Context context, int mainVersion, int patchVersion) {
		return new FallbackResourceLoader(context, mainVersion, patchVersion);
	}
}
