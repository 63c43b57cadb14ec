/*
 * Error list for a context. addError logs each error at Android's warning level under the tag
 * "MOML" and keeps it unless suppression is on. All methods lock the instance, and getErrors
 * returns a copy, so a reader can iterate while other threads keep adding errors.
 */
package org.fenmevex.moml.core.framework;

import android.util.Log;

import java.util.ArrayList;

/**
 * Collects the errors of one context. While suppressed, errors are dropped.
 */
public final class ErrorManager {
	private final ArrayList<MOMLError> errors = new ArrayList<MOMLError>();
	private boolean suppressed;

	/**
	 * Returns the previous setting so that a caller can restore it.
	 */
	public synchronized boolean setSuppressed(boolean suppressed) {
		boolean previous = this.suppressed;
		this.suppressed = suppressed;
		return previous;
	}

	public synchronized void addError(MOMLError error) {
		if (!suppressed) {
			errors.add(error);
			Log.w("MOML", error.toString());
		}
	}

	public synchronized ArrayList<MOMLError> getErrors() {
		return new ArrayList<MOMLError>(errors);
	}
}
