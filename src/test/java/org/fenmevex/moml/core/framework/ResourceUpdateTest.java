/*
 * Exercises MomlResourceManager through a launched MainActivity. It covers installing and then
 * updating a versioned resource set, progress counting in ProgressActivity, and resolving
 * baseurl:, embed:, storage:, inline and real-time resources. It also covers temp folder sharing
 * between contexts and the error paths. launch(version) serves that version's applicationInfo.xml
 * before starting, so a later launch with another version acts as an update, and restore puts the
 * original back after each test. shows searches the view tree for an id, and text reads a stream
 * or file as UTF-8.
 */
package org.fenmevex.moml.core.framework;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import galrarix.com.galrarix.MainActivity;
import galrarix.com.galrarix.StubApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;
import org.fenmevex.moml.framework.util.MOMLMisc;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

/** Resource install, update and progress, and resource access by scheme, from MainActivity against the stub. */
@RunWith(RobolectricTestRunner.class)
public class ResourceUpdateTest {

	@After
	public void restore() throws Exception {
		StubApp.restore();
	}

	private static MOMLContext launch() {
		return StubApp.launch().get().getMomlView().getViewHost().context;
	}

	private static MOMLContext launch(String version) throws Exception {
		// The served applicationInfo.xml is swapped before launching, so the app reads that
		// version's info at startup.
		StubApp.serve("GalraRix/applicationInfo.xml", "GalraRixUpdate/" + version + "/applicationInfo.xml");
		return launch();
	}

	private static boolean shows(View view, String id) {
		boolean found = view instanceof MOMLUIFrameLayout && id.equals(((MOMLUIFrameLayout) view).id);
		// Depth first. The loop stops at the first match, and views that are not groups have no
		// children to visit.
		for (int i = 0; !found && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			found = shows(((ViewGroup) view).getChildAt(i), id);
		}
		return found;
	}

	private static String text(InputStream is) throws Exception {
		// The try closes the stream it was given, even if reading fails.
		try (InputStream in = is) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	private static String text(File file) throws Exception {
		return text(new java.io.FileInputStream(file));
	}

	@Test
	public void installThenUpdate() throws Exception {
		MOMLContext c = launch("v1");
		ResVersionInfo info = c.getResFileManager().getResVersionInfo();
		File dir = new File(info.getResourceDir());
		// The first install starts ProgressActivity.
		assertEquals(ProgressActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		assertTrue(shows(c.getMomlView(), "v1"));
		assertTrue(text(new File(dir, "main.xml")).contains("\"v1\""));
		assertTrue(new File(dir, "old.txt").exists());
		// A URL under the installed set maps to its local copy in the resource folder.
		assertEquals(new File(dir, "main.xml").getPath(), c.getResFileManager().getResourcePath("https://apps.example/GalraRixUpdate/v1/main.xml"));
		// the start screen was read from the local copy, not downloaded into the cache
		assertFalse(new File(info.getStaticPath()).exists());
		// a new manager starts from the local version files and keeps what is up to date
		assertTrue(new MomlResourceManager(c).initMOMLResFileManager());
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(new File(dir, "old.txt").exists());
		// same.txt is written only locally, so the v2 update can be shown to keep it.
		Files.write(new File(dir, "same.txt").toPath(), "kept".getBytes());

		c = launch("v2");
		assertTrue(shows(c.getMomlView(), "v2"));
		assertTrue(text(new File(dir, "main.xml")).contains("\"v2\""));
		// After v2, main.xml carries v2 and new.txt holds the added text.
		assertEquals("added in version 2\n", text(new File(dir, "new.txt")));
		// a file listed without a leading slash is fetched again when it is missing
		assertTrue(new File(dir, "new.txt").delete());
		assertEquals(new File(dir, "new.txt").getPath(), c.getResFileManager().getResourcePath("https://apps.example/GalraRixUpdate/v2/new.txt"));
		assertEquals("added in version 2\n", text(new File(dir, "new.txt")));
		// old.txt was removed by the update, same.txt keeps its local text, and no error was
		// recorded.
		assertFalse(new File(dir, "old.txt").exists());
		assertEquals("kept", text(new File(dir, "same.txt")));
		assertFalse(new File(info.getStaticPath()).exists());
		assertEquals("[]", c.getErrorManager().getErrors().toString());

		// getResources tells the caller's own handler, whether or not anything was fetched
		final int[] done = {0};
		Handler own = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				done[0] += msg.what == 34 ? 1 : 0;
			}
		};
		java.util.ArrayList<String> same = new java.util.ArrayList<String>(java.util.Arrays.asList("/same.txt"));
		// same.txt exists, so nothing is fetched, yet one counted message arrives after a single
		// idle.
		c.getResFileManager().getResources(own, same);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, done[0]);
		assertTrue(new File(dir, "same.txt").delete());
		// After the delete, the file is fetched off the main thread, so the looper runs until the
		// count reaches 2 and the file exists again.
		c.getResFileManager().getResources(own, same);
		assertTrue(StubApp.idleUntil(() -> done[0] == 2));
		assertTrue(new File(dir, "same.txt").exists());
	}

	@Test
	public void progressCounts() {
		ActivityController<ProgressActivity> controller = Robolectric.buildActivity(ProgressActivity.class).setup();
		ProgressActivity p = controller.get();
		// With a total of 3, one message shows count 1 and 33% (100 / 3 truncated). Three messages
		// show 100%, and the activity finishes.
		ProgressActivity.setTotal(3);
		ProgressActivity.getHandler().sendEmptyMessage(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1 33% 99", p.countText.getText() + " " + p.percentText.getText() + " " + ProgressActivity.getMaxValue());
		assertEquals("Updating resources…", p.statusText.getText().toString());
		assertFalse(p.isFinishing());
		ProgressActivity.getHandler().sendEmptyMessage(1);
		ProgressActivity.getHandler().sendEmptyMessage(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("3 100%", p.countText.getText() + " " + p.percentText.getText());
		assertTrue(p.isFinishing());
		// An empty input sets the maximum to 0 when the button is clicked.
		p.maxInput.setText("");
		View max = p.findViewById(p.getResources().getIdentifier("max_button", "id", p.getPackageName()));
		max.performClick();
		assertEquals(0, ProgressActivity.getMaxValue());
		p.maxInput.setText("99999999999"); // past int: the maximum stays
		max.performClick();
		assertEquals(0, ProgressActivity.getMaxValue());
		controller.destroy();
	}

	@Test
	public void resourceBySchemes() throws Exception {
		ShadowEnvironment.addExternalDir("ext"); // gives the app an obb folder
		MOMLContext c = launch();
		MomlResourceManager m = c.getResFileManager();
		ResVersionInfo info = m.getResVersionInfo();
		String page = text(StubApp.served("GalraRix/page.html").toFile()), other = text(StubApp.served("GalraRix/second.xml").toFile());
		String url = "https://apps.example/GalraRix/page.html", live = url + "?t=1";
		// app info ready: a static file is cached once, a real-time one (qMark) is fetched into its thread's file each time
		assertEquals(page, text(m.getResource("baseurl:page.html")));
		assertEquals(page, text(m.getResource(live)));
		// The static copy is named by the encoded URL under the static path. The real-time copy is
		// placed under the real-time path and also carries the current thread's name.
		assertTrue(new File(info.getStaticPath() + MOMLMisc.encodeForFileName(url)).exists());
		assertTrue(new File(info.getRealTimePath() + Thread.currentThread().getName() + MOMLMisc.encodeForFileName(live)).exists());
		// After the served page changes, the plain URL still returns the cached old text. The
		// real-time URL and getResource(url, false) both return the new text.
		StubApp.serve("GalraRix/page.html", "GalraRix/second.xml");
		assertEquals(page, text(m.getResource(url)));
		assertEquals(other, text(m.getResource(live)));
		assertEquals(other, text(m.getResource(url, false)));
		// With app info marked not ready, the plain URL also returns the new text.
		m.setIsAppInfoReady(false);
		assertEquals(other, text(m.getResource(url)));

		// embed: the app's assets, then its expansion file
		assertEquals(text(new File("src/main/assets/readme.txt")), text(m.getResource("embed:/readme.txt")));
		Context android = c.getAndroidContext();
		int code = android.getPackageManager().getPackageInfo(android.getPackageName(), 0).versionCode;
		android.getObbDir().mkdirs();
		// The expansion file is named main.<versionCode>.<package>.obb in the obb folder, and its
		// zip entry is then readable through embed: and getFDFromAssets.
		File obb = new File(android.getObbDir(), "main." + code + "." + android.getPackageName() + ".obb");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb))) {
			zip.putNextEntry(new ZipEntry("obb.txt"));
			zip.write("from obb".getBytes());
		}
		assertEquals("from obb", text(m.getResource("embed:/obb.txt")));
		assertEquals("from obb", text(m.getFDFromAssets("obb.txt").createInputStream()));

		// storage: and back, with $[...]$ masked
		String base = info.getStoragePath();
		// A relative storage path is appended to the storage base, a $[...]$ part becomes XXX, and
		// a path starting with / is kept as it is.
		assertEquals(base + "notes/a.txt", m.convertStoragePathToAbolutePath("storage:notes/a.txt"));
		assertEquals(base + "XXX/a.txt", m.convertStoragePathToAbolutePath("storage:$[user]$/a.txt"));
		assertEquals("/abs/a.txt", m.convertStoragePathToAbolutePath("storage:/abs/a.txt"));
		assertEquals("storage:notes/a.txt", m.convertAbsolutePathToStoragePath("file://" + base + "notes/a.txt"));
		assertEquals("storage:b.txt", m.convertAbsolutePathToStoragePath("b.txt"));
		FileUtils.writeBytes(base + "notes/a.txt", "note".getBytes());
		assertEquals("note", text(m.getResource("storage:notes/a.txt")));

		// inline markup; the real-time types all and xml
		assertEquals("<MOML/>", text(m.getResource("<MOML/>")));
		// With realTimeType xml, .xml names are real-time but .png names are not. With all, every
		// URL is real-time.
		c.getApplicationInfo().loadAppInfos("<a><baseUrl>https://apps.example/GalraRix/</baseUrl><realTimeType>xml</realTimeType></a>");
		assertTrue(m.isRealTimeResouce("baseurl:main.xml") && !m.isRealTimeResouce("baseurl:logo.png"));
		c.getApplicationInfo().loadAppInfos("<a><realTimeType>all</realTimeType></a>");
		assertTrue(m.isRealTimeResouce(url));
	}

	@Test
	public void tempFolderIsSparedWhileAnotherLiveContextSharesIt() throws Exception {
		ActivityController<MainActivity> first = StubApp.launch();
		MOMLContext other = launch();
		// Both contexts share one temp path. deleteTempFolder leaves it alone while the first
		// activity lives and deletes it once that activity is destroyed.
		File temp = new File(other.getResFileManager().getResVersionInfo().getTempPath());
		assertTrue(temp.mkdirs());
		other.getResFileManager().deleteTempFolder();
		assertTrue(temp.exists());
		first.pause().stop().destroy();
		other.getResFileManager().deleteTempFolder();
		assertFalse(temp.exists());
	}

	@Test
	public void errorPaths() throws Exception {
		MOMLContext c = launch();
		MomlResourceManager m = c.getResFileManager();
		// A missing file returns null and records res.fileNotFound. isResourceExist checks
		// existence without adding errors.
		assertNull(m.getResource("baseurl:missing.xml"));
		assertTrue(c.getErrorManager().getErrors().toString().contains("res.fileNotFound"));
		int errors = c.getErrorManager().getErrors().size();
		assertFalse(m.isResourceExist("baseurl:missing.xml"));
		assertTrue(m.isResourceExist("baseurl:page.html"));
		assertEquals(errors, c.getErrorManager().getErrors().size());

		// a resource path escaping the resource folder is not written
		final int[] what = {0};
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				what[0] = msg.what;
			}
		};
		// A path climbing out with .. is refused: the handler receives what -1, and nothing is
		// written under the base path.
		new ResourceConnector(c).connectAndCheck("../GalraRix/main.xml", handler);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(-1, what[0]);
		assertFalse(new File(m.getResVersionInfo().getBasePath() + "GalraRix/main.xml").exists());
	}
}
