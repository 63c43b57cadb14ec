/*
 * Launches MainActivity through StubApp and fails unless the start screen reports loaded. It then
 * prints the view tree under the MOML view, depth first, with each child indented two spaces more
 * than its parent. Last, it draws the whole decor view into a bitmap and writes it out as a PNG.
 */
package galrarix.com.galrarix;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import java.io.FileOutputStream;

import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command: MainActivity under Robolectric against the stub server; prints the loaded
 * view tree and writes target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		MainActivity activity = StubApp.launch().get();
		// loaded needs a root that has children and has run its initial update; without this
		// check, a blank window would still be written to the image.
		if (!StubApp.loaded(activity.getMomlView())) {
			throw new AssertionError("the start screen did not load");
		}
		print(activity.getMomlView(), "");
		View window = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size. createBitmap throws if that width or
		// height is zero.
		Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bitmap));
		// The relative path resolves against the working directory, so the target folder must
		// already exist or the stream cannot be opened.
		try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("wrote target/start-screen.png");
	}

	private static void print(View view, String indent) {
		// Only MOMLUIFrameLayout carries an id, and other views print "-". A line looks like "main
		// MOMLUIFrameLayout [0,0][320,300]": id, class, then left,top and right,bottom.
		String id = view instanceof MOMLUIFrameLayout ? ((MOMLUIFrameLayout) view).id : null;
		System.out.println(indent + (id == null ? "-" : id) + " " + view.getClass().getSimpleName() + " [" + view.getLeft() + ","
				+ view.getTop() + "][" + view.getRight() + "," + view.getBottom() + "]");
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent + "  ");
			}
		}
	}
}
