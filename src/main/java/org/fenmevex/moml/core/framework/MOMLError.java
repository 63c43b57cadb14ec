/*
 * Immutable pair of an error code and its detail text; toString gives "code: detail", the form in
 * which ErrorManager writes it to the log.
 */
package org.fenmevex.moml.core.framework;

public final class MOMLError {
	private final String code;
	private final String detail;

	public MOMLError(String code, String detail) {
		this.code = code;
		this.detail = detail;
	}

	public String getCode() {
		return code;
	}

	public String getDetail() {
		return detail;
	}

	@Override
	public String toString() {
		return code + ": " + detail;
	}
}
