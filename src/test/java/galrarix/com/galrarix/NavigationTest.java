/*
 * Drives navigation on the loaded sample by sending real touch and key events to MainActivity. A
 * flick on the main container loads the second screen, back walks the action history, and a back
 * on the last task step asks whether to quit. Before each test, launch() starts a fresh activity
 * and caches it with its MOMLView and the MOMLContext found for that view. Helpers such as main()
 * and mainContent() read the current tree on each call rather than keeping children. Function
 * lookup rules are checked directly on the context's function manager.
 */
package galrarix.com.galrarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.Collections;

import org.fenmevex.moml.core.framework.ContainerXmlNode;
import org.fenmevex.moml.core.framework.FunctionSet;
import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.core.MOMLContextManager;
import org.fenmevex.moml.framework.pub.core.MOMLView;
import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {
	private MainActivity activity;
	private MOMLView view;
	private MOMLContext context;

	@Before
	public void launch() {
		activity = StubApp.launch().get();
		view = activity.getMomlView();
		// The context is looked up by view. The tests use it for the view host, the action history
		// and the function manager.
		context = MOMLContextManager.getInstance().findMomlContext(view);
	}

	private MOMLUIFrameLayout main() {
		// main is the root's first child. Its own first child is whatever content the last
		// navigation placed there, which mainContent reports by id.
		return (MOMLUIFrameLayout) view.getRoot().getChildAt(0);
	}

	private String mainContent() {
		return ((MOMLUIFrameLayout) main().getChildAt(0)).id;
	}

	/** A touch on main from (x, 150) by dx over the given milliseconds, through the activity. */
	private void drag(float dx, long millis) {
		// Sends one down, three moves and an up, each a quarter of dx and millis further than the
		// last. For dx -200 over 40 ms, the moves land at x-50, x-100 and x-150, and the up lands
		// at x-200 at start+40. Idling afterwards runs whatever the gesture posted.
		int[] at = new int[2];
		main().getLocationInWindow(at);
		// The touch starts 250 px right and 150 px down from main's window position, so it falls
		// inside main.
		float x = at[0] + 250;
		float y = at[1] + 150;
		long start = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 4; i++) {
			int action = i < 4 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
			activity.dispatchTouchEvent(MotionEvent.obtain(start, start + millis * i / 4, action, x + dx * i / 4, y, 0));
		}
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private boolean back() {
		// The result is whether the activity consumed the back key. The tests expect true both
		// when history pops and when the quit dialog opens.
		return activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void loadUrlReplacesTheRootContent() {
		activity.loadUrl("https://apps.example/GalraRix/second.xml");
		// Loading replaces the root content rather than appending to it, so the root keeps a
		// single child.
		assertEquals(1, view.getRoot().getChildCount());
		assertEquals("second", ((MOMLUIFrameLayout) view.getRoot().getChildAt(0)).id);
		// a CODAF tag wraps like MOML: the element after it is still a root
		activity.loadUrl("<MOML><CODAF/><CONTAINER id=\"after\" layout=\"0,0,10,10\"/></MOML>");
		assertEquals("after", ((MOMLUIFrameLayout) view.getRoot().getChildAt(0)).id);
	}

	@Test
	public void flickLoadsSecondScreenBackReturnsThenQuits() {
		drag(-200, 40);
		assertEquals("second", mainContent());

		assertTrue(back());
		assertEquals("title", mainContent());

		// With the shadow ActivityManager reporting one task that holds only this activity, the
		// next back opens the quit dialog instead of popping history.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.numActivities = 1;
		task.topActivity = activity.getComponentName();
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		assertTrue(back());
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Yes", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		// The click and the idle let the dialog's positive listener run, after which the activity
		// is finishing.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	private String content(int child) {
		MOMLUIFrameLayout container = (MOMLUIFrameLayout) view.getRoot().getChildAt(child);
		// An empty container yields "" rather than throwing, so content(1) can report that the
		// second container is empty.
		return container.getChildCount() == 0 ? "" : ((MOMLUIFrameLayout) container.getChildAt(0)).id;
	}

	@Test
	public void backGivesEachContainerItsOwnContentBack() {
		activity.loadUrl("https://apps.example/GalraRix/two.xml");
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// The loadUrl and the two flicks give three steps. The right flick changed only container
		// 0, from list to up, so the first back restores list and leaves banner2. The second back
		// restores intro and empties container 1. The third back returns to main.xml's title.
		drag(-200, 40);
		drag(200, 40);
		assertEquals("up", content(0));
		assertEquals("banner2", content(1));

		assertTrue(back());
		assertEquals("list", content(0));
		assertEquals("banner2", content(1));
		assertTrue(back());
		assertEquals("intro", content(0));
		assertEquals("", content(1));
		assertTrue(back());
		assertEquals("title", mainContent());
		// With nothing left, back on the history manager itself returns false.
		assertFalse(context.getActionHistoryManager().back());
	}

	@Test
	public void shortOrSlowFlicksRunNothing() {
		// The first drag is too short (100 px in 40 ms) and the second too slow (200 px over 2 s).
		// Neither counts as a flick, so main keeps title.
		drag(-100, 40);
		drag(-200, 2000);
		assertEquals("title", mainContent());
	}

	@Test
	public void doubleClickRunsItsScriptOnce() {
		final int[] events = new int[1];
		// The handler counts onDoubleClick events on main and returns false, so the element's own
		// script still runs and loads the second screen.
		context.getViewHost().registerHandler("main", (object, event, script) -> {
			events[0] += event.equals("onDoubleClick") ? 1 : 0;
			return false;
		});
		int[] at = new int[2];
		main().getLocationInWindow(at);
		long t = SystemClock.uptimeMillis();
		// Two taps on main at (50,150), with events at t, t+60, t+120 and t+180. Each down starts
		// a new gesture, so the down time is t for the first pair and t+120 for the second.
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP};
		for (int i = 0; i < 4; i++) {
			long when = t + i * 60;
			long down = i < 2 ? t : t + 120;
			activity.dispatchTouchEvent(MotionEvent.obtain(down, when, actions[i], at[0] + 50, at[1] + 150, 0));
		}
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(1, events[0]);
		assertEquals("second", mainContent());
	}

	@Test
	public void functionRules() {
		CallContext fromMain = new CallContext(main());
		// A function path that names no container resolves to null.
		assertNull(context.funcManager.getFunctions(fromMain, "function.nowhere.showSecond"));
		// Asked from main's content, showSecond resolves to root.showSecond, which is then looked
		// up from main with the function. prefix.
		String path = context.funcManager.getFunctionContainerFullPath(new CallContext((MOMLUIFrameLayout) main().getChildAt(0)), "showSecond");
		assertEquals("root.showSecond", path);
		FunctionSet showSecond = context.funcManager.getFunctions(fromMain, "function." + path);

		// A container built from a node that is not in the view tree. Running showSecond from it
		// leaves the screen unchanged.
		ContainerXmlNode detached = new ContainerXmlNode();
		detached.setName("CONTAINER");
		detached.addAttr("id", "detached");
		showSecond.run(new CallContext(detached.build(context, null)));
		assertEquals("title", mainContent());

		// After onDestroy, running the same FunctionSet from main changes nothing.
		context.funcManager.onDestroy();
		showSecond.run(fromMain);
		assertEquals("title", mainContent());
	}
}
