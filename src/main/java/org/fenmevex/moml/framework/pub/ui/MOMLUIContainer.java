/*
 * Element view for CONTAINER elements. Besides its children, it holds the FunctionTable and event
 * handler of the document loaded into it, and a flag that MOMLView.onLayout reads to keep
 * reporting layout changes until initialUpdate is called. Its helpers walk the element tree below
 * a given container to redo layout, set visibility, or close it.
 */
package org.fenmevex.moml.framework.pub.ui;

import android.view.View;
import android.view.ViewGroup;

import java.util.Map;

import org.fenmevex.moml.core.framework.FunctionTable;
import org.fenmevex.moml.framework.core.MOMLElement;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.core.MOMLUIObject;
import org.fenmevex.moml.framework.pub.core.MOMLUIObjectHandler;

/**
 * A CONTAINER element: holds elements, and the functions of the document loaded into it.
 */
public class MOMLUIContainer extends MOMLUIFrameLayout {
	public MOMLUIObject uiObject;
	private FunctionTable functions;
	private MOMLUIObjectHandler handler;
	private boolean initialUpdated;

	public MOMLUIContainer(MOMLContext context, MOMLElement element, MOMLUIFrameLayout parent) {
		super(context, element, parent);
	}

	/**
	 * Null until a document is loaded into this container.
	 */
	public FunctionTable getFunctions() {
		return functions;
	}

	public void setFunctions(FunctionTable functions) {
		this.functions = functions;
	}

	public MOMLUIObjectHandler getObjectHandler() {
		return handler;
	}

	public void setHandler(MOMLUIObjectHandler handler) {
		this.handler = handler;
	}

	public void setLayoutAttrs(Map attrs) {
		// A map without a "layout" entry yields null, which layoutParams turns into fill-parent.
		setLayoutParams(layoutParams((String) attrs.get("layout")));
	}

	public void setDefaultLayout(String layout) {
		setLayoutParams(layoutParams(layout));
	}

	public boolean getIsInitialUpdated() {
		return initialUpdated;
	}

	public void initialUpdate() {
		initialUpdated = true;
	}

	/**
	 * Places every element below container again by its layout.
	 */
	public void loadContainers(MOMLUIContainer container) {
		relayout(container);
	}

	/**
	 * Walks depth-first over MOMLUIFrameLayout children only, so other child views such as a GL
	 * surface or a WebView keep their params. The group passed in keeps its own params too.
	 */
	private static void relayout(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof MOMLUIFrameLayout) {
				MOMLUIFrameLayout element = (MOMLUIFrameLayout) child;
				element.setLayoutParams(layoutParams(element.getAttrValue("layout")));
				relayout(element);
			}
		}
	}

	/**
	 * Gives every element below container the visibility given, or GONE when its "visible"
	 * attribute is "false". previous and next are the visibility before and after a change.
	 */
	public void setPreVisibility(MOMLUIContainer container, int visibility, int previous, int next) {
		applyVisibility(container, visibility);
	}

	private static void applyVisibility(ViewGroup group, int visibility) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof MOMLUIFrameLayout) {
				MOMLUIFrameLayout element = (MOMLUIFrameLayout) child;
				// An element whose "visible" is "false" is hidden, but the walk still descends
				// below it and gives its children the requested visibility; they stay unseen while
				// their parent is GONE.
				element.setVisibility("false".equals(element.getAttrValue("visible")) ? View.GONE : visibility);
				applyVisibility(element, visibility);
			}
		}
	}

	/**
	 * Empties container, releasing its elements and functions.
	 */
	public void initContainers(MOMLUIContainer container) {
		// Closes the container passed in, which need not be this one.
		container.close();
	}

	@Override
	public void close() {
		// Children are closed before removeAllViews detaches them, and the functions are then
		// dropped, so getFunctions returns null until a document is loaded again.
		super.close();
		removeAllViews();
		functions = null;
	}
}
