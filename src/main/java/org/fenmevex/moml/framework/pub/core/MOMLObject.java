/*
 * Pairs a script object with the context whose object manager holds it; ViewHost.getObject hands
 * these out, and getTarget yields the object itself, such as the MOMLSound behind "sound".
 */
package org.fenmevex.moml.framework.pub.core;

/**
 * An object of a context's object manager, as the host sees it.
 */
public final class MOMLObject {
	private final MOMLContext context;
	private final Object target;

	public MOMLObject(MOMLContext context, Object target) {
		this.context = context;
		this.target = target;
	}

	public Object getTarget() {
		return target;
	}
}
