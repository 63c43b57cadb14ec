/*
 * Walks the whole view tree under the root container depth first. For each element view with a
 * non-empty script in the event's attribute, it fires that script through
 * ContainerUtils.fireEventWithScript, so registered handlers are asked before the script runs.
 */
package org.fenmevex.moml.core.framework;

import android.view.View;
import android.view.ViewGroup;

import org.fenmevex.moml.framework.pub.core.MOMLContext;

/**
 * Tells the elements of a context that its activity became active or inactive: each element's
 * onActivate or onDeactivate script runs.
 */
public final class ActivityEventManager {
	private final MOMLContext context;

	public ActivityEventManager(MOMLContext context) {
		this.context = context;
	}

	public void dispatch(boolean active) {
		View root = context.getViewHost().getRootContainer();
		// No root container means no screen is shown yet, and nothing is fired.
		if (root != null) {
			fire(root, active ? "onActivate" : "onDeactivate");
		}
	}

	private static void fire(View view, String event) {
		if (view instanceof ContainerUtils) {
			ContainerUtils element = (ContainerUtils) view;
			String script = element.getAttrValue(event);
			if (script != null && script.length() > 0) {
				element.fireEventWithScript(event, script);
			}
		}
		// Children are visited after their parent, in child order, so outer elements fire first.
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				fire(group.getChildAt(i), event);
			}
		}
	}
}
