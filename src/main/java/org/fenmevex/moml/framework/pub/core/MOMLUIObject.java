/*
 * Wraps an element view for host code and offers its id and lookups of other elements by id.
 */
package org.fenmevex.moml.framework.pub.core;

import org.fenmevex.moml.core.framework.FrameResolver;
import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;

/**
 * An element view as the host sees it.
 */
public final class MOMLUIObject {
	private final MOMLUIFrameLayout view;

	public MOMLUIObject(MOMLUIFrameLayout view) {
		this.view = view;
	}

	public MOMLUIFrameLayout getView() {
		return view;
	}

	public String getId() {
		return view.id;
	}

	/**
	 * The element with that id at or below this one, or null.
	 */
	public MOMLUIObject findWindow(String id) {
		// Every hit is wrapped in a new MOMLUIObject, so two lookups of the same element give
		// different wrappers; compare their getView() results instead.
		MOMLUIFrameLayout found = FrameResolver.find(view, id);
		return found == null ? null : new MOMLUIObject(found);
	}
}
