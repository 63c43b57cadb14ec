/*
 * Static logging entry points with empty bodies: each call returns at once, produces no output and
 * keeps no state.
 */
package org.fenmevex.moml.core.framework;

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
}
