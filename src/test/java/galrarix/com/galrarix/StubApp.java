/*
 * Starts MainActivity under Robolectric and runs the main looper until its MOML view reports a
 * loaded root. It also edits the files the stub serves from the folder named by the stub.www
 * system property. serve and remove first save each file's original bytes in a static map, and
 * only once. restore writes them all back and clears the map, so any test that changes served
 * files must call it afterwards.
 */
package galrarix.com.galrarix;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.fenmevex.moml.framework.pub.core.MOMLView;
import org.fenmevex.moml.framework.pub.ui.MOMLUIContainer;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Test helper: starts MainActivity against the stub server, runs the main looper, and swaps files
 * that the stub serves (restored by restore()).
 */
public final class StubApp {
	/**
	 * Keyed by resolved path. Only the first save for a path is kept, so repeated serves or
	 * removes still restore the original.
	 */
	private static final Map<Path, byte[]> saved = new HashMap<Path, byte[]>();

	private StubApp() {
	}

	public static Path served(String path) {
		// stub.www must be set, because Paths.get throws on a null first argument.
		return Paths.get(System.getProperty("stub.www"), path);
	}

	/** Serves the served file from instead of the one at path. */
	public static void serve(String path, String from) throws IOException {
		Path target = served(path);
		// Saving only on the first change stops a second serve from saving the swapped content as
		// if it were the original.
		if (!saved.containsKey(target)) {
			saved.put(target, Files.readAllBytes(target));
		}
		Files.write(target, Files.readAllBytes(served(from)));
	}

	/** The stub no longer serves path. */
	public static void remove(String path) throws IOException {
		Path target = served(path);
		if (!saved.containsKey(target)) {
			saved.put(target, Files.readAllBytes(target));
		}
		// The file must exist, since its bytes are read before deleting. restore recreates it from
		// the saved bytes.
		Files.delete(target);
	}

	public static void restore() throws IOException {
		for (Map.Entry<Path, byte[]> entry : saved.entrySet()) {
			Files.write(entry.getKey(), entry.getValue());
		}
		saved.clear();
	}

	/** Runs the main looper until done holds, for up to 20 s. */
	public static boolean idleUntil(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 20000;
		// This uses the wall clock, not looper time, because work on other threads needs real time
		// to finish; hence the 10 ms sleeps between idles.
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// An interrupt ends the wait with false, the same as a timeout.
				return false;
			}
		}
		return false;
	}

	/** MainActivity set up and resumed, its start screen loaded (or 20 s passed). */
	public static ActivityController<MainActivity> launch() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		final MOMLView view = controller.get().getMomlView();
		// The result is not checked here, so callers test loaded themselves.
		idleUntil(() -> loaded(view));
		// One more idle runs whatever the finished load posted.
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	public static boolean loaded(MOMLView view) {
		MOMLUIContainer root = view.getRoot();
		// Children alone are not enough: getIsInitialUpdated must also be true.
		return root != null && root.getChildCount() > 0 && root.getIsInitialUpdated();
	}
}
