/*
 * A version list row whose path is fixed while its version, date and needs-update flag can be
 * changed in place, so a comparison can rewrite the entry; matched starts false and changes only
 * through setMatched.
 */
package org.fenmevex.moml.core.framework;

/**
 * One file of a version list: its path, version and date, and whether it needs an update.
 */
public final class VersionEntry {
	private final String path;
	private String version;
	private String date;
	private boolean needsUpdate;
	private boolean matched;

	public VersionEntry(String path, String version, String date, boolean needsUpdate) {
		this.path = path;
		this.version = version;
		this.date = date;
		this.needsUpdate = needsUpdate;
	}

	public String getPath() {
		return path;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public boolean isNeedsUpdate() {
		return needsUpdate;
	}

	public void setNeedsUpdate(boolean needsUpdate) {
		this.needsUpdate = needsUpdate;
	}

	/** Set while comparing with the server's list, once the server's entry is found. */
	public boolean isMatched() {
		return matched;
	}

	public void setMatched(boolean matched) {
		this.matched = matched;
	}
}
