/*
 * Static helpers: a shared, lock-guarded list of pending image update records, lookup of a view's
 * window root, posting to a root's message queue, and drawing a view into a new bitmap.
 */
package org.fenmevex.moml.core.framework;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.util.ArrayList;

/**
 * Pictures of views: image updates waiting for the main thread, and snapshots of a view.
 */
final class ViewSnapshot {
	private static final ArrayList<ArrayList<Object>> pending = new ArrayList<ArrayList<Object>>();

	private ViewSnapshot() {
	}

	static synchronized void register(ArrayList<Object> update) {
		pending.add(update);
	}

	static synchronized void unregister(ArrayList<Object> update) {
		// ArrayList.remove compares with equals, which for lists means equal contents, so it
		// removes the first record with the same items, not necessarily the same object.
		pending.remove(update);
	}

	/**
	 * The root view of target's window, or null while target is in no window.
	 */
	static View findRootView(ContainerUtils target) {
		return target.isAttachedToWindow() ? target.getRootView() : null;
	}

	static void post(View root, Runnable task) {
		root.post(task);
	}

	static Bitmap capture(View view, int width, int height) {
		// Each side is raised to at least 1 because createBitmap rejects a zero size: 0x300 gives
		// a 1x300 bitmap. The view draws at its own size, clipped to the bitmap.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}
}
