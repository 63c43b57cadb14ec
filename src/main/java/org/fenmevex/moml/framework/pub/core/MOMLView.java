/*
 * FrameLayout that shows a MOML application by passing loads, key presses, activation, and layout
 * and orientation changes to the ViewHost it builds. The host is created and handed the Android
 * context in the constructor, before any other call, so every method can rely on it.
 */
package org.fenmevex.moml.framework.pub.core;

import android.content.Context;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import org.fenmevex.moml.core.framework.ViewHost;
import org.fenmevex.moml.framework.pub.ui.MOMLUIContainer;

/**
 * The view that shows a MOML application. It owns a ViewHost, which attaches the view's
 * MOMLContext.
 */
public class MOMLView extends FrameLayout {
	private final ViewHost host;
	private boolean leaveHint;

	public MOMLView(Context context) {
		super(context);
		host = new ViewHost(this);
		host.attachContext(context);
	}

	public ViewHost getViewHost() {
		return host;
	}

	public void loadApplication(String url) {
		host.start(url);
	}

	public void loadUrl(String url) {
		host.loadUrl(url);
	}

	public MOMLUIContainer getRoot() {
		return host.getRootContainer();
	}

	/**
	 * True when the view took the key.
	 */
	public boolean relayKeyEvent(int keyCode, KeyEvent event) {
		// Every key code is passed, not only Back; the host decides which keys it takes.
		return host.onBackKey(keyCode, event);
	}

	public void userLeaveHint(boolean leaveHint) {
		this.leaveHint = leaveHint;
	}

	public void onActivate(boolean active) {
		host.onActivityStateChanged(active);
	}

	/**
	 * A layout pass counts as changed when the frame changed, or when the root holds content that
	 * has not had its initial update.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		MOMLUIContainer root = host.getRootContainer();
		// && binds tighter than ||. An unchanged frame still reports true while the root has
		// children and initialUpdate has not yet been called on it.
		host.onKeyboardChanged(changed || root != null && root.getChildCount() > 0 && !root.getIsInitialUpdated());
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		host.onOrientationChanged();
	}
}
