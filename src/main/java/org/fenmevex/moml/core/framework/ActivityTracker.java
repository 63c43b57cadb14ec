/*
 * One process-wide list of threads: track() adds one, and stopAll() interrupts each and then
 * forgets them all. Both lock the instance, so a thread can't be added in the middle of a stop.
 */
package org.fenmevex.moml.core.framework;

import java.util.ArrayList;

/**
 * The worker threads the runtime starts for its elements (image loads); stopAll() stops them when
 * a view host goes away.
 */
public final class ActivityTracker {
	private static final ActivityTracker instance = new ActivityTracker();
	private final ArrayList<Thread> threads = new ArrayList<Thread>();

	public static ActivityTracker getInstance() {
		return instance;
	}

	public synchronized void track(Thread thread) {
		threads.add(thread);
	}

	public synchronized void stopAll() {
		for (int i = 0; i < threads.size(); i++) {
			// stopAll doesn't wait for the threads to end.
			threads.get(i).interrupt();
		}
		threads.clear();
	}
}
