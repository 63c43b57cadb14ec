/*
 * Drives display rotation for a ViewHost. apply picks one of three TransitionEffect kinds, caches
 * it and starts it toward the new rotation. resetState then makes that rotation current, and
 * refresh lays the root out again and calls finishTransition on the active effect. Effects reach
 * the host's container and root through getContainer and getView and read the timing fields delay,
 * duration and offset. pending and running are flags the effects keep, and isAnimating reports
 * either.
 */
package org.fenmevex.moml.core.framework;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * Turns the view of a host when the display rotates, with the effect the app names: "snapshot"
 * (RotateEffect), "rotate" (RotateTransition), or anything else for a plain switch.
 */
final class OrientationHandler {
	private final ViewHost host;
	private final TransitionEffect[] effects = new TransitionEffect[3];
	private TransitionEffect effect;
	/**
	 * Rotation of the latest apply; it becomes orientation only when resetState runs.
	 */
	private int target;
	/** The display rotation the root is laid out for. */
	int orientation;
	boolean pending;
	boolean running;
	/** Milliseconds the snapshot stays turned before it goes. */
	int delay = 300;
	/** Milliseconds of the animated turn. */
	int duration = 300;
	/** Pixels the animated turn's pivot is moved by, for a status bar. */
	int offset;

	OrientationHandler(ViewHost host) {
		this.host = host;
		WindowManager wm = (WindowManager) host.getView().getContext().getSystemService(Context.WINDOW_SERVICE);
		// Starts from the display's current rotation, so orientation and target agree until the
		// first apply.
		orientation = wm.getDefaultDisplay().getRotation();
		target = orientation;
	}

	FrameLayout getContainer() {
		return host.getView();
	}

	View getView() {
		return host.getRootContainer();
	}

	boolean isAnimating() {
		return pending || running;
	}

	/**
	 * Each effect is made once and kept, so that its overlay views are reused.
	 */
	void apply(String effectName, int rotation) {
		// Any other name, null included, maps to index 0, the plain BaseTransition; for example
		// "rotate" gives 2 and "fade" gives 0.
		int kind = "snapshot".equals(effectName) ? 1 : "rotate".equals(effectName) ? 2 : 0;
		if (effects[kind] == null) {
			effects[kind] = kind == 1 ? new RotateEffect(this)
					: kind == 2 ? new RotateTransition(this) : new BaseTransition(this);
		}
		effect = effects[kind];
		// Set before startRotation, so resetState records this rotation even if it is called from
		// within the start.
		target = rotation;
		effect.startRotation(rotation);
	}

	/**
	 * Records the rotation being turned to as the current one.
	 */
	void resetState() {
		orientation = target;
	}

	/**
	 * Lays the root out again for the view's new size and finishes the effect. The root takes its
	 * own layout (none: it fills the view), as loadUrl gives it, so that it still fits the view
	 * after a turn that ends without a refresh (a snapshot turn undone while it runs).
	 */
	void refresh() {
		host.getRootContainer().setDefaultLayout(host.getRootContainer().uiElement.getAttrValue("layout"));
		host.initUi();
		if (effect != null) {
			// The field is cleared before finishTransition runs, so a refresh reached from inside
			// finishTransition finds no effect and does not finish the same one twice.
			TransitionEffect finishing = effect;
			effect = null;
			finishing.finishTransition();
		}
	}
}
