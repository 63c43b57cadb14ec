/*
 * FileInputStream opened on a path, whose toString returns that path; the constructor throws
 * FileNotFoundException when the file can't be opened.
 */
package org.fenmevex.moml.core.framework;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

/**
 * A local copy of a resource, opened for reading.
 */
public final class LocalFileStream extends FileInputStream {
	private final String path;

	public LocalFileStream(String path) throws FileNotFoundException {
		super(path);
		this.path = path;
	}

	@Override
	public String toString() {
		return path;
	}
}
