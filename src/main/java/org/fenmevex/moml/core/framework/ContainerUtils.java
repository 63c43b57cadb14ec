/*
 * Abstract FrameLayout base of element views that carries the MOMLContext and routes their events.
 * An event script is first offered to the handler registered for the element's id and then to the
 * root container's handler. Only if neither accepts it does runAction interpret it: "url:" loads
 * into the nearest enclosing container, and anything else is looked up in the context's function
 * manager and run. The methods cast this to MOMLUIFrameLayout, so subclasses have to be that type.
 */
package org.fenmevex.moml.core.framework;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.core.MOMLUIObject;
import org.fenmevex.moml.framework.pub.core.MOMLUIObjectHandler;
import org.fenmevex.moml.framework.pub.ui.MOMLUIContainer;
import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;

/**
 * Base of the MOML element views: runs their event scripts, feeds their touches to the gesture
 * listener and takes their images.
 */
public abstract class ContainerUtils extends FrameLayout {
	protected final MOMLContext momlContext;
	private final TouchGestureListener gestureListener;
	private final GestureDetector gestureDetector;

	protected ContainerUtils(Context context, MOMLContext momlContext) {
		super(context);
		this.momlContext = momlContext;
		// The detector holds the listener, and onTouchEvent later asks that same listener whether
		// it consumed the gesture.
		gestureListener = new TouchGestureListener(this);
		gestureDetector = new GestureDetector(context, gestureListener);
	}

	public MOMLContext getMomlContext() {
		return momlContext;
	}

	public abstract String getAttrValue(String name);

	/**
	 * The nearest element at or above view into which a document was loaded, or null.
	 */
	public static MOMLUIContainer findDocumentContainer(MOMLUIFrameLayout view) {
		// Walks superView links rather than Android parents, starting with view itself. A
		// container counts only once it has a function table, which ContainerLoader.show attaches
		// after a load.
		for (MOMLUIFrameLayout node = view; node != null; node = node.superView) {
			if (node instanceof MOMLUIContainer && ((MOMLUIContainer) node).getFunctions() != null) {
				return (MOMLUIContainer) node;
			}
		}
		return null;
	}

	/**
	 * Offers the event to the handler registered for this element's id, then to the root's
	 * handler; when neither takes it, the script runs.
	 */
	public void fireEventWithScript(String event, String script) {
		MOMLUIFrameLayout self = (MOMLUIFrameLayout) this;
		MOMLUIObject object = new MOMLUIObject(self);
		ViewHost host = momlContext.getViewHost();
		// Elements without an id skip the per-id handler.
		MOMLUIObjectHandler handler = self.id == null ? null : host.findHandler(self.id);
		if (handler != null && handler.onEvent(object, event, script)) {
			return;
		}
		MOMLUIObjectHandler rootHandler = host.getRootContainer().getObjectHandler();
		// The root handler is skipped when it is the same object as the id handler, so one handler
		// is never asked twice.
		if (rootHandler != null && rootHandler != handler && rootHandler.onEvent(object, event, script)) {
			return;
		}
		runAction(script);
	}

	/**
	 * "url:address" loads that screen into this element's container; anything else names a
	 * function ("function.path.name") to run.
	 */
	public void runAction(String script) {
		MOMLUIFrameLayout self = (MOMLUIFrameLayout) this;
		CallContext callContext = new CallContext(self);
		if (script.startsWith("url:")) {
			MOMLUIFrameLayout container = self;
			// Starts at the element itself, so a container's own script loads into that same
			// container.
			while (container != null && !(container instanceof MOMLUIContainer)) {
				container = container.superView;
			}
			if (container != null) {
				// The container's full id is handed on as the target, and the relative path of the
				// element's own source file is the base of the address.
				new ContainerLoader(momlContext, callContext, ((MOMLUIContainer) container).getFullId())
						.load(self.uiElement.getRelativePath(), script);
				ContainerLoader.release();
			}
		} else {
			// Scripts without the prefix are function names; when the lookup returns null, nothing
			// runs.
			FunctionSet functions = momlContext.funcManager.getFunctions(callContext, script);
			if (functions != null) {
				functions.run(callContext);
			}
		}
	}

	/**
	 * Shows drawable as the element's picture; name is the attribute it came from and tag its
	 * address.
	 */
	public void updateImage(String name, Drawable drawable, String tag) {
		// name and tag are not used here; the drawable replaces the background.
		setBackground(drawable);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector sees every event. The result is true when the gesture listener or the
		// FrameLayout took the event, so a gesture keeps receiving the events that follow.
		gestureDetector.onTouchEvent(event);
		boolean handled = super.onTouchEvent(event);
		return gestureListener.isConsumed() || handled;
	}
}
