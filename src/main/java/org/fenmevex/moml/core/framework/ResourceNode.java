/*
 * Immutable holder of one resolved resource path; only code in this package can make one.
 */
package org.fenmevex.moml.core.framework;

/**
 * A resolved resource address.
 */
public final class ResourceNode {
	private final String path;

	ResourceNode(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}
}
