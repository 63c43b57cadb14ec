/*
 * Checks that the start screen loads from the stub. It checks the sizes and offsets of main and
 * title, and a web view below main at y 300 that has loaded page.html. With main.xml removed from
 * the stub, it expects a recorded xml.fileNotFound error, an empty root, and no initial update.
 * restoreStub puts back any file a test removed, so each test starts from the full sample.
 */
package galrarix.com.galrarix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.fenmevex.moml.core.framework.ErrorManager;
import org.fenmevex.moml.core.framework.MOMLError;
import org.fenmevex.moml.framework.pub.core.MOMLContextManager;
import org.fenmevex.moml.framework.pub.core.MOMLView;
import org.fenmevex.moml.framework.pub.ui.MOMLUIContainer;
import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;
import org.fenmevex.moml.webkit.pub.core.MOMLUIWebView;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@After
	public void restoreStub() throws Exception {
		StubApp.restore();
	}

	@Test
	public void startScreenShowsItsContainersAndWebPage() {
		MOMLView view = StubApp.launch().get().getMomlView();
		MOMLUIContainer root = view.getRoot();
		assertTrue(StubApp.loaded(view));

		MOMLUIFrameLayout main = (MOMLUIFrameLayout) root.getChildAt(0);
		assertEquals("main", main.id);
		// main is 320 by 300, which is why the web view that follows it starts at y 300.
		assertEquals(320, main.getWidth());
		assertEquals(300, main.getHeight());
		MOMLUIFrameLayout title = (MOMLUIFrameLayout) main.getChildAt(0);
		assertEquals("title", title.id);
		assertEquals(10, title.getLeft());
		assertEquals(60, title.getHeight());

		MOMLUIWebView web = (MOMLUIWebView) root.getChildAt(1);
		assertEquals(300, web.getTop());
		// The shadow WebView records the last URL it was asked to load, so no page content needs
		// to render.
		assertEquals("https://apps.example/GalraRix/page.html", shadowOf(web.getWebView()).getLastLoadedUrl());
	}

	@Test
	public void missingStartScreenIsRecordedAndNothingLoads() throws Exception {
		StubApp.remove("GalraRix/main.xml");
		// The activity is built directly rather than through StubApp.launch, which would wait the
		// full 20 s for a load that cannot succeed.
		MOMLView view = Robolectric.buildActivity(MainActivity.class).setup().get().getMomlView();
		ErrorManager errors = MOMLContextManager.getInstance().findMomlContext(view).getErrorManager();

		// The error is recorded asynchronously, so the looper runs until an xml.fileNotFound
		// naming main.xml appears or 20 s pass.
		assertTrue(StubApp.idleUntil(() -> {
			for (MOMLError error : errors.getErrors()) {
				if (error.getCode().equals("xml.fileNotFound") && error.getDetail().endsWith("/GalraRix/main.xml")) {
					return true;
				}
			}
			return false;
		}));
		assertEquals(0, view.getRoot().getChildCount());
		// Nothing was loaded, so the root has neither children nor an initial update.
		assertFalse(view.getRoot().getIsInitialUpdated());
	}
}
