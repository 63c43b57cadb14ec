/*
 * Robolectric tests that launch MainActivity through StubApp, drive it with an ActivityController
 * or direct calls, and check the effects inside the MOML runtime. They cover sound state across
 * pause and resume, waiting for unlock, hiding the soft keyboard, routing of activity and
 * permission results, handler, object and component lookups on ViewHost, and release on destroy.
 */
package galrarix.com.galrarix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.fenmevex.moml.core.framework.ViewHost;
import org.fenmevex.moml.framework.pub.core.ActivityLifecycleCallbacks;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.core.MOMLContextManager;
import org.fenmevex.moml.framework.pub.core.MOMLUIObjectHandler;
import org.fenmevex.moml.framework.pub.object.MOMLSound;
import org.fenmevex.moml.framework.pub.ui.MOMLUIContainer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** MainActivity's lifecycle, lock screen, keyboard, results and ViewHost's handlers and components. */
@RunWith(RobolectricTestRunner.class)
public class ActivityLifecycleTest {

	private static MOMLSound sound(ViewHost host) {
		// getObject gives null once the context is destroyed, so this helper works only while the
		// context lives.
		return (MOMLSound) host.getObject("sound").getTarget();
	}

	private static int receivers(Activity activity) {
		// Counts the receivers registered on the application for ACTION_USER_PRESENT, the
		// broadcast sent when the device is unlocked.
		return shadowOf(activity.getApplication()).getReceiversForIntent(new Intent(Intent.ACTION_USER_PRESENT)).size();
	}

	@Test
	public void pauseThenResume() {
		ActivityController<MainActivity> controller = StubApp.launch();
		MainActivity activity = controller.get();
		ViewHost host = activity.getMomlView().getViewHost();
		final List<String> calls = new ArrayList<String>();
		// Callbacks registered through the activity record the order in which pause and resume
		// reach them.
		activity.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			public void onActivityPaused(Activity a) {
				calls.add("paused");
			}

			public void onActivityResumed(Activity a) {
				calls.add("resumed");
			}
		});
		assertNotNull(host.getBackgroundSound());

		// Pausing must deactivate the screen sounds and pause the background sound; resuming must
		// undo both.
		controller.pause();
		assertFalse(sound(host).isActive());
		assertTrue(host.getBackgroundSound().isPaused());
		controller.resume();
		assertTrue(sound(host).isActive());
		assertFalse(host.getBackgroundSound().isPaused());
		assertEquals("[paused, resumed]", calls.toString());
	}

	@Test
	public void resumeUnderLockScreenWaitsForUnlock() {
		ActivityController<MainActivity> controller = StubApp.launch();
		MainActivity activity = controller.get();
		ViewHost host = activity.getMomlView().getViewHost();
		controller.pause();
		// Restricted input mode makes the keyguard report a locked screen, so the next resume must
		// leave the sounds inactive.
		shadowOf((KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
		controller.resume();
		assertFalse(sound(host).isActive());
		// While the screen is locked, resume waits for unlock with one receiver; pausing removes
		// it, and resuming again adds it back.
		assertEquals(1, receivers(activity));
		controller.pause();
		assertEquals(0, receivers(activity));
		controller.resume();

		activity.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		// Idling the main looper delivers the broadcast; afterwards the sounds are active and no
		// receiver remains.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(sound(host).isActive());
		assertEquals(0, receivers(activity));
	}

	@Test
	public void touchOutsideFocusedFieldHidesKeyboard() {
		MainActivity activity = StubApp.launch().get();
		EditText field = new EditText(activity);
		activity.getMomlView().addView(field, new FrameLayout.LayoutParams(200, 50));
		shadowOf(Looper.getMainLooper()).idle();
		// The field has focus and the keyboard is shown before any touch is sent.
		assertTrue(field.requestFocus());
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(field, 0);
		int[] at = new int[2];
		field.getLocationOnScreen(at);

		// A touch 10 pixels inside the 200x50 field keeps the keyboard; one 150 pixels down,
		// outside the field, hides it.
		activity.dispatchTouchEvent(touch(at[0] + 10, at[1] + 10));
		assertTrue(shadowOf(imm).isSoftInputVisible());
		activity.dispatchTouchEvent(touch(at[0] + 10, at[1] + 150));
		assertFalse(shadowOf(imm).isSoftInputVisible());
	}

	private static MotionEvent touch(float x, float y) {
		long now = SystemClock.uptimeMillis();
		return MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
	}

	@Test
	public void resultReachesItsHandlerOnceAndPermissionsAreKept() {
		MainActivity activity = StubApp.launch().get();
		final List<Integer> results = new ArrayList<Integer>();
		// a handler that asks for another result from its callback gets that one too
		activity.startActivityForResult((code, result, data) -> {
			results.add(code);
			activity.startActivityForResult((code2, result2, data2) -> results.add(code2), new Intent("x.PICK"), 8);
		}, new Intent("x.PICK"), 7);
		// Result 7 reaches the first handler, which registers one for code 8. The first result 8
		// reaches that handler and the second finds none, so each handler runs once.
		shadowOf(activity).callOnActivityResult(7, Activity.RESULT_OK, null);
		shadowOf(activity).callOnActivityResult(8, Activity.RESULT_OK, null);
		shadowOf(activity).callOnActivityResult(8, Activity.RESULT_OK, null);
		assertEquals("[7, 8]", results.toString());

		// Grant results are stored by request code in the context's permission manager.
		activity.onRequestPermissionsResult(3, new String[] {"android.permission.CAMERA"}, new int[] {0});
		MOMLContext context = MOMLContextManager.getInstance().findMomlContext(activity.getMomlView());
		assertArrayEquals(new int[] {0}, context.getPermissionManager().getGrantResults(3));
	}

	@Test
	public void handlersObjectsAndComponents() {
		MainActivity activity = StubApp.launch().get();
		ViewHost host = activity.getMomlView().getViewHost();
		final List<String> seen = new ArrayList<String>();
		MOMLUIObjectHandler pattern = (o, e, s) -> false;
		// A pattern handler is found by names that fit "btn*"; by these asserts "btnX" does not
		// fit.
		host.registerHandler("btn*", pattern);
		assertSame(pattern, host.findHandler("btn"));
		assertSame(pattern, host.findHandler("btnn"));
		assertNull(host.findHandler("btnX"));

		// seen.add returns true, so this handler returns false and lets the event go on; the root
		// handler set on the activity returns true and takes it.
		host.registerHandler("main", (o, e, s) -> seen.add("main " + e) && false);
		activity.setHandler((o, e, s) -> seen.add("root " + o.getId()));
		MOMLUIContainer main = (MOMLUIContainer) host.getUIObject().findWindow("main").getView();
		// The id handler is asked before the root handler, as the recorded order shows.
		main.fireEventWithScript("onDoubleClick", "url:second.xml");
		assertEquals("[main onDoubleClick, root main]", seen.toString());
		assertNotNull(host.findUiObject("title")); // the script did not run

		assertNull(host.getObject("nothing"));
		// An unknown object or component gives null or false, not an exception.
		assertFalse(host.callComponent("nothing", "run", null, null));
		assertFalse(host.invokeComponent("nothing", "run", null, null));
		// The component records the function name followed by the length of the parameter array it
		// receives.
		host.getRootContainer().getMomlContext().getComponentManager().register("gl", (f, r, p) -> seen.add(f + p.length));
		assertTrue(host.callComponent("gl", "draw", "a", new Object[] {"b"}));
		assertEquals("draw2", seen.get(seen.size() - 1));
		assertEquals("none", host.getLicenseType("org.fenmevex.moml.framework.dev", 1));
	}

	@Test
	public void destroyReleasesTheContext() {
		ActivityController<MainActivity> controller = StubApp.launch();
		ViewHost host = controller.get().getMomlView().getViewHost();
		MOMLContext context = host.getRootContainer().getMomlContext();
		// Taking the activity through stop and destroy must mark the context destroyed, empty the
		// root container and drop the script objects.
		controller.pause().stop().destroy();
		assertTrue(MOMLContextManager.getInstance().isDestroyedContext(context));
		assertEquals(0, host.getRootContainer().getChildCount());
		assertNull(host.getObject("sound"));
	}
}
