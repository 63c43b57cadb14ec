/*
 * Launches the stub app, loads a GL control screen and, as the native side's GL thread would,
 * calls the surface callbacks by hand. It also sends a touch whose posted script replaces the
 * screen, then checks that the control is gone and its bridge stays quiet. Finally it checks that
 * a false bridge answer leaves the caller's result untouched.
 */
package org.fenmevex.moml.framework.pub.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import galrarix.com.galrarix.MainActivity;
import galrarix.com.galrarix.StubApp;

import org.fenmevex.moml.core.framework.ViewHost;
import org.fenmevex.moml.framework.pub.core.FunctionHandler;
import org.fenmevex.moml.framework.pub.core.MOMLView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A GLCONTROL screen (stubs/www/GalraRix/gl.xml) in the running app, with the native stand-in;
 * the test plays the GL thread, since Robolectric draws no GL.
 */
@RunWith(RobolectricTestRunner.class)
public class GLControlTest {
	private MOMLView view;
	private MOMLUIGLControl gl;

	@Before
	public void loadGlScreen() {
		MainActivity activity = StubApp.launch().get();
		view = activity.getMomlView();
		activity.loadUrl("https://apps.example/GalraRix/gl.xml");
		// The screen loads asynchronously, so the test idles until the first child is the GL
		// control; the cast below would fail without this wait.
		assertTrue(StubApp.idleUntil(() -> view.getRoot().getChildAt(0) instanceof MOMLUIGLControl));
		gl = (MOMLUIGLControl) view.getRoot().getChildAt(0);
	}

	@Test
	public void surfaceCallbacksInitTheNativeSide() {
		gl.onSurfaceCreated(null, null);
		// Creating the surface alone does not finish init; a size from onSurfaceChanged is also
		// needed.
		assertFalse(gl.isInitFinished());
		gl.onSurfaceChanged(null, 200, 200);
		assertTrue(gl.isInitFinished());
		gl.onDrawFrame(null);
	}

	@Test
	public void touchRunsTheScriptAndClosingReleasesTheBridge() {
		ViewHost host = view.getViewHost();
		// This succeeds only while the control is registered as "gl", which is the baseline for
		// the false result after the screen is replaced.
		assertTrue(host.invokeComponent("gl", "f", null, null));
		assertTrue(gl.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN)));
		// onEvent posts the script; nothing has run yet.
		assertSame(gl, view.getRoot().getChildAt(0));
		assertTrue(StubApp.idleUntil(() -> "second".equals(((MOMLUIFrameLayout) view.getRoot().getChildAt(0)).id)));
		// onTouchDown's "url:second.xml" replaced the screen: the control is closed and unregistered,
		assertFalse(host.invokeComponent("gl", "f", null, null));
		// and its native record is gone, so a touch raises no script any more.
		gl.getBridge().onTouchEvent("onTouchDown", 1, 1);
		// An idle main looper shows that the touch posted no script.
		assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
	}

	@Test
	public void callObjectFunctionKeepsTheOldResultWhenNativeAnswersFalse() {
		final boolean[] reached = {false};
		// Overriding toString records whether callComponent turned the parameter into a string,
		// even though the call returns false.
		Object param = new Object() {
			@Override
			public String toString() {
				reached[0] = true;
				return "p";
			}
		};
		assertFalse(view.getViewHost().callComponent("gl", "f", "attr", param));
		assertTrue(reached[0]);
		FunctionHandler.Return result = new FunctionHandler.Return();
		result.value = "old";
		assertFalse(gl.getBridge().callObjectFunction("f", result, new Object[]{"a"}));
		assertEquals("old", result.value);
	}

	private static MotionEvent touch(int action) {
		long now = SystemClock.uptimeMillis();
		// Down time and event time are equal, at (10, 10) with no meta state.
		return MotionEvent.obtain(now, now, action, 10, 10, 0);
	}
}
