package org.fenmevex.moml.core.framework;

import java.util.ArrayList;

/**
 * The worker threads the runtime starts for its elements (image loads); c() stops them when a
 * view host goes away.
 */
public final class ActivityTracker {
	private static final ActivityTracker instance = new ActivityTracker();
	private final ArrayList<Thread> threads = new ArrayList<Thread>();

	public static ActivityTracker a() {
		return instance;
	}

	public synchronized void b(Thread thread) {
		threads.add(thread);
	}

	public synchronized void c() {
		for (int i = 0; i < threads.size(); i++) {
			threads.get(i).interrupt();
		}
		threads.clear();
	}
}
