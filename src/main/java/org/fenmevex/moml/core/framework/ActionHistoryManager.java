/*
 * Keeps a list of {container full id, base, command} entries that ContainerLoader.load pushes
 * after each successful screen load. back() pops the newest entry, picks an earlier one whose
 * container holds the popped one, trims later entries inside that container, and replays the
 * chosen load through a new ContainerLoader. The restoring flag is read and written under the
 * object's lock, and it keeps that replay from being pushed again, so going back does not grow the
 * history.
 */
package org.fenmevex.moml.core.framework;

import java.util.ArrayList;

import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;

/**
 * Every screen load into a container, newest last, so that the back key can restore the one
 * before.
 */
public final class ActionHistoryManager {
	private final MOMLContext context;
	/**
	 * Each entry is {target full id, base, cmd}, with the oldest at index 0; back() never removes
	 * index 0.
	 */
	private final ArrayList<String[]> history = new ArrayList<String[]>();
	private boolean restoring;

	public ActionHistoryManager(MOMLContext context) {
		this.context = context;
	}

	/**
	 * Records a load of cmd, resolved against base, into the container at target. Loads made
	 * while restoring are not recorded.
	 */
	synchronized void push(String target, String base, String cmd) {
		if (!restoring) {
			history.add(new String[]{target, base, cmd});
		}
	}

	/**
	 * Back: drops the newest load and reloads the newest earlier load into its container or into
	 * one above it, which built what that container showed before; later loads into the reloaded
	 * container or below it go too. False when there is nothing to go back to.
	 */
	public boolean back() {
		String[] previous;
		synchronized (this) {
			// One entry is the screen now shown; with fewer than two there is nothing earlier to
			// restore.
			if (history.size() < 2) {
				return false;
			}
			String target = history.remove(history.size() - 1)[0];
			int index = history.size() - 1;
			// Walks back to the newest entry whose container is the popped one or above it,
			// stopping at index 0 in any case. Example: history [root, root.main, root.main.sub]
			// popping root.main.sub stops at index 1 (root.main).
			while (index > 0 && !contains(history.get(index)[0], target)) {
				index--;
			}
			previous = history.get(index);
			// Later entries inside the restored container describe content that the reload
			// replaces; removing from the end keeps the lower indices valid.
			for (int i = history.size() - 1; i > index; i--) {
				if (contains(previous[0], history.get(i)[0])) {
					history.remove(i);
				}
			}
			// Set under the lock before the reload, so the push that load() makes is skipped.
			restoring = true;
		}
		try {
			// The reload runs outside the lock; starting the call context at the root container
			// lets the stored full id resolve from there.
			CallContext callContext = new CallContext(context.getViewHost().getRootContainer());
			new ContainerLoader(context, callContext, previous[0]).load(previous[1], previous[2]);
			ContainerLoader.release();
		} finally {
			synchronized (this) {
				restoring = false;
			}
		}
		return true;
	}

	/**
	 * Whether the container with the full id outer is the one with the full id inner or above it.
	 */
	private static boolean contains(String outer, String inner) {
		// The dot check keeps "main" from matching "mainx" while still matching "main.sub".
		return outer.equals("root") || outer.equals(inner) || inner.startsWith(outer + ".");
	}
}
