/*
 * Process-wide registry reached through getInstance. Contexts are appended as they are created and
 * looked up by their view, a map ties each view to the activity that shows it, and a second list
 * marks contexts destroyed. Every member locks on the one instance, so these collections can be
 * read and changed from any thread.
 */
package org.fenmevex.moml.framework.pub.core;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Keeps every MOML context, the activity each view runs in, and which contexts are destroyed.
 */
public final class MOMLContextManager {
	private static final MOMLContextManager instance = new MOMLContextManager();

	private final ArrayList contexts = new ArrayList();
	private final ArrayList destroyed = new ArrayList();
	private final HashMap<MOMLView, Activity> activities = new HashMap<MOMLView, Activity>();

	public static MOMLContextManager getInstance() {
		return instance;
	}

	synchronized void addMomlContext(MOMLContext context) {
		contexts.add(context);
	}

	public synchronized ArrayList getMomlContextList() {
		return new ArrayList(contexts);
	}

	public synchronized MOMLContext findMomlContext(MOMLView view) {
		// Searches from the newest entry backwards, so when several contexts share a view the
		// latest one wins; gives null when none matches.
		for (int i = contexts.size() - 1; i >= 0; i--) {
			MOMLContext context = (MOMLContext) contexts.get(i);
			if (context.getMomlView() == view) {
				return context;
			}
		}
		return null;
	}

	public synchronized void registerActivity(MOMLView view, Activity activity) {
		if (view != null) {
			activities.put(view, activity);
		}
	}

	public synchronized void unregisterActivity(MOMLView view) {
		if (view != null) {
			activities.remove(view);
		}
	}

	/**
	 * Marks the context destroyed and destroys its view host.
	 */
	public void setDestroyedContext(MOMLContext context) {
		if (context == null) {
			return;
		}
		// Only the bookkeeping runs under the lock. A second call with the same context returns
		// early, so the host is destroyed once, and the manager's lock is not held while it is
		// destroyed.
		synchronized (this) {
			if (destroyed.contains(context)) {
				return;
			}
			destroyed.add(context);
			activities.remove(context.getMomlView());
		}
		context.getViewHost().destroy();
	}

	public synchronized boolean isDestroyedContext(MOMLContext context) {
		return destroyed.contains(context);
	}
}
