/*
 * Runnable that passes a script raised by a GL control's native side to the owning element's
 * runAction, so "url:" and function scripts behave as they do for any element. Whoever posts it
 * chooses the thread it runs on.
 */
package org.fenmevex.moml.core.framework;

import org.fenmevex.moml.framework.gl.MOMLUIGLControlNative;

/**
 * Runs a script that the native side of a GL control raised, as element scripts run.
 */
public final class EventRunnable implements Runnable {
	private final MOMLUIGLControlNative control;
	private final String script;

	public EventRunnable(MOMLUIGLControlNative control, String script) {
		this.control = control;
		this.script = script;
	}

	@Override
	public void run() {
		control.glControl.runAction(script);
	}
}
