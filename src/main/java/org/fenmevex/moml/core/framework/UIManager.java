/*
 * UI state of one context. getFocusedView asks the context's MOML view for its focused descendant,
 * the keyboard callbacks set and clear a flag, and registerElement fills a tag-to-class map that
 * getElementClass reads within this package.
 */
package org.fenmevex.moml.core.framework;

import android.view.View;

import org.fenmevex.moml.framework.pub.core.MOMLContext;

import java.util.HashMap;

/**
 * UI state of one context: the soft keyboard, the focused view, and the element classes that
 * extensions register by tag name.
 */
public final class UIManager {
	private final MOMLContext context;
	private final HashMap<String, Class> elementClasses = new HashMap<String, Class>();
	private boolean keyboardShown;

	public UIManager(MOMLContext context) {
		this.context = context;
	}

	/**
	 * The view holding focus inside the MOML view, or null.
	 */
	public View getFocusedView() {
		return context.getMomlView().findFocus();
	}

	/** The soft keyboard is shown. */
	public void onKeyboardShown() {
		keyboardShown = true;
	}

	/** The soft keyboard is hidden. */
	public void onKeyboardHidden() {
		keyboardShown = false;
	}

	/**
	 * elementClass has a constructor (MOMLContext, MOMLElement, MOMLUIFrameLayout).
	 */
	public void registerElement(String tag, Class elementClass) {
		// Registering a tag again replaces its class; getElementClass returns null for a tag that
		// was never registered.
		elementClasses.put(tag, elementClass);
	}

	Class getElementClass(String tag) {
		return elementClasses.get(tag);
	}
}
