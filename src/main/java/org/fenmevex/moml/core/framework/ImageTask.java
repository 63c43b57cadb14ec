/*
 * Runnable that is prepared with an element, an attribute name, a drawable and an address. run
 * hands these to the element's updateImage and then unregisters the shared update list from
 * ViewSnapshot. prepare must be called before run, and since its fields are overwritten, one
 * instance carries only the latest prepared image.
 */
package org.fenmevex.moml.core.framework;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;

/**
 * Sets a loaded picture on its element on the main thread, then ends the pending update.
 */
final class ImageTask implements Runnable {
	private final ArrayList<Object> update;
	private ContainerUtils target;
	private String name;
	private Drawable drawable;
	private String tag;

	ImageTask(ArrayList<Object> update) {
		this.update = update;
	}

	Runnable prepare(ContainerUtils target, String name, Drawable drawable, String tag) {
		this.target = target;
		this.name = name;
		this.drawable = drawable;
		this.tag = tag;
		return this;
	}

	@Override
	public void run() {
		target.updateImage(name, drawable, tag);
		// Unregistering comes after the update, so the pending entry lasts until the picture is
		// set.
		ViewSnapshot.unregister(update);
	}
}
