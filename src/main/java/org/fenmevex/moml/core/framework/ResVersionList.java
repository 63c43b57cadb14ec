/*
 * Holds a version file's entries in a list guarded by the instance lock, plus two header triples
 * of version, date and needs-update flag, one for the application and one for the update list; the
 * header fields are set and read without the lock.
 */
package org.fenmevex.moml.core.framework;

import java.util.ArrayList;

/**
 * A version file: the application's and the update list's version, and the files.
 */
public final class ResVersionList {
	private final ArrayList<VersionEntry> entries = new ArrayList<VersionEntry>();
	private String version;
	private String date;
	private boolean needsUpdate;
	private String updateListVersion;
	private String updateListDate;
	private boolean updateListNeedsUpdate;

	public synchronized int size() {
		return entries.size();
	}

	public synchronized VersionEntry get(int index) {
		return entries.get(index);
	}

	public synchronized ArrayList<VersionEntry> getEntries() {
		// Returns the list itself, not a copy, so the caller sees later add and clear calls.
		return entries;
	}

	public synchronized void add(VersionEntry entry) {
		entries.add(entry);
	}

	public void addEntry(String path, String version, String date, boolean needsUpdate) {
		// Takes the lock once, inside add.
		add(new VersionEntry(path, version, date, needsUpdate));
	}

	public synchronized boolean containsPath(String path) {
		// Linear scan using exact String.equals, so "img/a.png" does not match "/img/a.png"; add
		// accepts duplicate paths, and this only reports whether one exists.
		for (int i = 0; i < entries.size(); i++) {
			if (entries.get(i).getPath().equals(path)) {
				return true;
			}
		}
		return false;
	}

	public synchronized void clear() {
		entries.clear();
	}

	public void setAppInfo(String version, String date, boolean needsUpdate) {
		this.version = version;
		this.date = date;
		this.needsUpdate = needsUpdate;
	}

	public void setUpdateListInfo(String version, String date, boolean needsUpdate) {
		updateListVersion = version;
		updateListDate = date;
		updateListNeedsUpdate = needsUpdate;
	}

	public String getVersion() {
		return version;
	}

	public String getDate() {
		return date;
	}

	public boolean isNeedsUpdate() {
		return needsUpdate;
	}

	public void setNeedsUpdate(boolean needsUpdate) {
		this.needsUpdate = needsUpdate;
	}

	public String getUpdateListVersion() {
		return updateListVersion;
	}

	public String getUpdateListDate() {
		return updateListDate;
	}

	public boolean isUpdateListNeedsUpdate() {
		return updateListNeedsUpdate;
	}
}
