/*
 * Logs at info level under the tag MOMLUsage, event first: report("main.xml", "open") logs "open
 * main.xml".
 */
package org.fenmevex.moml.core.framework;

import android.util.Log;

/**
 * Usage events of the runtime, written to the device log.
 */
public final class UsageLog {
	private UsageLog() {
	}

	public static void report(String target, String event) {
		Log.i("MOMLUsage", event + " " + target);
	}
}
