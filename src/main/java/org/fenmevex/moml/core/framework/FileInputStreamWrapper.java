/*
 * FilterInputStream over a FileInputStream whose toString returns the file path, so printing the
 * stream shows which file it reads.
 */
package org.fenmevex.moml.core.framework;

import java.io.FileInputStream;
import java.io.FilterInputStream;

/**
 * A file of local storage, opened for reading.
 */
final class FileInputStreamWrapper extends FilterInputStream {
	private final String path;

	FileInputStreamWrapper(String path, FileInputStream stream) {
		super(stream);
		this.path = path;
	}

	@Override
	public String toString() {
		return path;
	}
}
