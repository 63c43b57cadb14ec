/*
 * Immutable wrapper around one MOMLUIFrameLayout, passed along with a call so the callee can reach
 * the element the call started from.
 */
package org.fenmevex.moml.framework.pub.core;

import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;

/**
 * The element a call starts from; paths and functions are resolved relative to it.
 */
public final class CallContext {
	private final MOMLUIFrameLayout parent;

	public CallContext(MOMLUIFrameLayout parent) {
		this.parent = parent;
	}

	public MOMLUIFrameLayout getParent() {
		return parent;
	}
}
