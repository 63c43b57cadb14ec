/*
 * Adds WEBVIEW to the element types of the context that shows a given view.
 */
package org.fenmevex.moml.webkit.pub.core;

import org.fenmevex.moml.framework.pub.core.MOMLContextManager;
import org.fenmevex.moml.framework.pub.core.MOMLView;

/**
 * Makes a MOML view able to show web pages: registers the WEBVIEW element.
 */
public final class MOMLWebKit {
	private MOMLWebKit() {
	}

	public static void init(MOMLView view) {
		// findMomlContext gives null for a view with no registered context, so init must run after
		// the view's context has been added.
		MOMLContextManager.getInstance().findMomlContext(view).getUIManager().registerElement("WEBVIEW", MOMLUIWebView.class);
	}
}
