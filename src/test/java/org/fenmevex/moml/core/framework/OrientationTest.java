/*
 * Turns the launched sample from portrait to landscape through Robolectric qualifiers and a
 * configuration change. It then follows the view host's OrientationHandler through each effect
 * named in applicationInfo.xml: a snapshot overlay, a rotate animation and a plain switch. To pick
 * the effect, start rewrites the served applicationInfo.xml before launch, and restore puts the
 * original back after each test. The tests also check the snapshot angle and image width for each
 * rotation step. Finally, they check that an image handed over from a worker thread reaches its
 * element only after the main looper runs.
 */
package org.fenmevex.moml.core.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;

import galrarix.com.galrarix.MainActivity;
import galrarix.com.galrarix.StubApp;

import java.nio.file.Files;
import java.time.Duration;

import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * Orientation change effects, from MainActivity turned to landscape against the stub server, and
 * element images handed over from a worker thread.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OrientationTest {
	/**
	 * Set by start. The tests reach the handler, the root container and the view through it.
	 */
	private ViewHost host;

	@After
	public void restore() throws Exception {
		StubApp.restore();
	}

	/** Starts the app with effect as its orientationChangeEffect (null: the sample's "snapshot"). */
	private ActivityController<MainActivity> start(String effect) throws Exception {
		if (effect != null) {
			String info = new String(Files.readAllBytes(StubApp.served("GalraRix/applicationInfo.xml")), "UTF-8");
			// Every "snapshot" in the file becomes the effect name. The result is written to a
			// separate file that is then served in place of the original, so StubApp saves the
			// original for restore.
			Files.write(StubApp.served("GalraRix/effect.xml"), info.replace("snapshot", effect).getBytes("UTF-8"));
			StubApp.serve("GalraRix/applicationInfo.xml", "GalraRix/effect.xml");
		}
		ActivityController<MainActivity> controller = StubApp.launch();
		host = controller.get().getMomlView().getViewHost();
		assertTrue(StubApp.loaded(host.view));
		return controller;
	}

	/** Turns the started app from portrait (rotation 0) to landscape (rotation 1), as a user would. */
	private OrientationHandler turn(String effect) throws Exception {
		ActivityController<MainActivity> controller = start(effect);
		OrientationHandler handler = host.orientationHandler;
		// The launch is in portrait (rotation 0), and the handler must be animating right after
		// the change, before any idle.
		assertEquals(0, handler.orientation);
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();
		assertTrue(handler.isAnimating());
		return handler;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void snapshotCoversTheTurnUntilItsDelaysPass() throws Exception {
		OrientationHandler handler = turn(null);
		// The overlay is the view's last child, and it holds the snapshot image.
		ViewGroup overlay = (ViewGroup) host.view.getChildAt(host.view.getChildCount() - 1);
		ImageView image = (ImageView) overlay.getChildAt(0);
		assertEquals(View.VISIBLE, overlay.getVisibility());
		// the portrait snapshot, turned a quarter
		assertEquals(host.getRootContainer().getHeight(), ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
		// layout pass, LayoutRunnable, refresh: the finish schedules the turn and the end
		idle();
		// After one idle, the orientation is already 1 while running keeps the overlay visible.
		assertEquals(1, handler.orientation);
		assertTrue(handler.running);
		assertEquals(View.VISIBLE, overlay.getVisibility());
		// RotationStartRunnable turns the snapshot after 100 ms, RotationEndRunnable ends it
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100 + handler.delay));
		assertFalse(handler.isAnimating());
		assertEquals(View.INVISIBLE, overlay.getVisibility());
	}

	@Test
	public void animatedTurnFinishesWhenItsAnimationEnds() throws Exception {
		OrientationHandler handler = turn("rotate");
		// The root's animation is read right after the turn, so hasEnded can be checked once the
		// handler stops.
		Animation animation = host.getRootContainer().getAnimation();
		assertTrue(handler.running);
		assertTrue(StubApp.idleUntil(() -> !handler.isAnimating()));
		assertTrue(animation.hasEnded());
		assertEquals(1, handler.orientation);
	}

	@Test
	public void plainSwitchLaysTheRootOutForTheNewSize() throws Exception {
		OrientationHandler handler = turn("none");
		// With none, no animation runs, yet the handler is still animating until the looper has
		// run.
		assertFalse(handler.running);
		assertTrue(StubApp.idleUntil(() -> !handler.isAnimating()));
		assertEquals(1, handler.orientation);
		assertRootFillsView();
		// Landscape means the view is now wider than it is tall, and the root must match that new
		// size.
		assertTrue(host.view.getWidth() > host.view.getHeight());
	}

	@Test
	public void turnUndoneDuringTheSnapshotLeavesTheRootFittingTheView() throws Exception {
		ActivityController<MainActivity> controller = start(null);
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();
		// One idle lets the landscape turn start. The change back to portrait then arrives while
		// the snapshot is still up, and 1000 ms of looper time lets everything posted settle.
		idle();
		RuntimeEnvironment.setQualifiers("+port");
		controller.configurationChange();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertFalse(host.orientationHandler.isAnimating());
		assertTrue(host.view.getWidth() < host.view.getHeight());
		assertRootFillsView();
	}

	private void assertRootFillsView() {
		assertEquals(host.view.getWidth(), host.getRootContainer().getWidth());
		assertEquals(host.view.getHeight(), host.getRootContainer().getHeight());
	}

	@Test
	public void snapshotTurnAngleFollowsTheRotationStep() throws Exception {
		start(null);
		OrientationHandler handler = host.orientationHandler;
		RotateEffect effect = new RotateEffect(handler);
		// Each row is from, to and the expected angle, which works out as ((to - from) mod 4) ×
		// 90. For example, 3 to 0 gives 1 × 90 = 90, 1 to 0 gives 3 × 90 = 270, and 2 to 2 gives
		// 0.
		int[][] steps = {{0, 1, 90}, {1, 0, 270}, {0, 2, 180}, {3, 0, 90}, {0, 3, 270}, {2, 2, 0}};
		for (int[] step : steps) {
			// Clearing pending and setting orientation by hand makes each row start from its own
			// rotation rather than from the previous row's result.
			handler.pending = false;
			handler.orientation = step[0];
			effect.startRotation(step[1]);
			// rotation holds the angle as a string, so the expected value is compared as text.
			assertEquals(step[0] + "->" + step[1], String.valueOf(step[2]), effect.rotation);
			// a quarter turn swaps the snapshot's sides
			int side = step[2] % 180 == 90 ? handler.getContainer().getHeight() : handler.getContainer().getWidth();
			assertEquals(side, effect.imageView.getLayoutParams().width);
		}
	}

	@Test
	public void imageFromWorkerThreadShowsOnTheElement() throws Exception {
		start(null);
		final MOMLUIFrameLayout main = (MOMLUIFrameLayout) host.getRootContainer().getChildAt(0);
		assertEquals("main", main.id);
		// the sample's logo.png, loaded off the main thread
		assertTrue(StubApp.idleUntil(() -> main.getBackground() instanceof BitmapDrawable));
		// This is the logo's width once the background has arrived.
		assertEquals(32, ((BitmapDrawable) main.getBackground()).getBitmap().getWidth());
		// posted to the main thread while the element is in a window
		Drawable picture = new ColorDrawable(0xffff0000);
		// updateImage runs off the main thread and hands the drawable to the main thread, so right
		// after join the background is not yet the new one.
		Thread worker = new Thread(() -> new ImageUpdater(main).updateImage("image", picture, "red"));
		worker.start();
		worker.join();
		assertNotSame(picture, main.getBackground());
		idle();
		// The drawable is in place only after the main looper runs what was posted.
		assertSame(picture, main.getBackground());
	}
}
