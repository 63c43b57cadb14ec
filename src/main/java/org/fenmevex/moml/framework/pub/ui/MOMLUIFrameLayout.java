/*
 * Base view of every element. The constructor reads the element's id, "layout", gesture and
 * "image" attributes, places the view in its parent frame and starts loading the image. Attribute
 * reads and writes go to the MOMLElement, and addresses resolve against the element's document
 * through the context's resource manager. close walks down the tree so that subclasses can release
 * their own resources first and then call super.
 */
package org.fenmevex.moml.framework.pub.ui;

import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.io.InputStream;

import org.fenmevex.moml.core.framework.ActivityTracker;
import org.fenmevex.moml.core.framework.ContainerUtils;
import org.fenmevex.moml.core.framework.ImageUpdater;
import org.fenmevex.moml.framework.core.MOMLElement;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.util.MOMLMisc;

/**
 * An element view: placed in its parent by its "layout" ("x,y,w,h"), showing its "image", and
 * taking touches when it has gesture scripts.
 */
public class MOMLUIFrameLayout extends ContainerUtils {
	private static final String[] GESTURES = {"onDoubleClick", "onTouchIn", "onFlickLeft", "onFlickRight", "onFlickUp", "onFlickDown"};

	public String id;
	public MOMLUIFrameLayout superView;
	public MOMLElement uiElement;

	public MOMLUIFrameLayout(MOMLContext context, MOMLElement element, MOMLUIFrameLayout parent) {
		super(context.getMomlView().getContext(), context);
		uiElement = element;
		id = element.getAttrValue("id");
		superView = parent;
		setLayoutParams(layoutParams(element.getAttrValue("layout")));
		// One non-empty gesture script is enough to make the view clickable, so it receives the
		// touches its scripts need; without one, clickable is not touched here.
		for (int i = 0; i < GESTURES.length; i++) {
			String script = element.getAttrValue(GESTURES[i]);
			if (script != null && script.length() > 0) {
				setClickable(true);
			}
		}
		String image = element.getAttrValue("image");
		if (image != null && image.length() > 0) {
			loadImage(image);
		}
	}

	/**
	 * "10,20,100,50" places a 100x50 view at (10,20) in its parent; no layout fills the parent.
	 */
	public static FrameLayout.LayoutParams layoutParams(String layout) {
		if (layout == null || layout.length() == 0) {
			return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}
		String[] parts = layout.split(",");
		// The parts are x, y, width and height, and spaces around them are trimmed, so "10, 20,
		// 100, 50" works too. The string must hold four integers, or parseInt or the array index
		// throws.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(Integer.parseInt(parts[2].trim()), Integer.parseInt(parts[3].trim()));
		// TOP|LEFT gravity makes the margins act as offsets from the parent's top-left corner.
		params.gravity = Gravity.TOP | Gravity.LEFT;
		params.leftMargin = Integer.parseInt(parts[0].trim());
		params.topMargin = Integer.parseInt(parts[1].trim());
		return params;
	}

	/**
	 * Loads the picture off the main thread and hands it to the element through ImageUpdater.
	 */
	private void loadImage(String image) {
		// The address is resolved on the calling thread; only the resource read and the decode run
		// on the worker.
		final String path = resolveAddress(image);
		final ImageUpdater updater = new ImageUpdater(this);
		Thread loader = new Thread(new Runnable() {
			@Override
			public void run() {
				InputStream is = momlContext.getResFileManager().getResource(path);
				// A missing resource gives a null drawable, which is still passed to the updater.
				Drawable drawable = is == null ? null : Drawable.createFromStream(is, path);
				updater.updateImage("image", drawable, path);
			}
		});
		ActivityTracker.getInstance().track(loader);
		loader.start();
	}

	/**
	 * An address given in this element, resolved against the element's document.
	 */
	protected String resolveAddress(String address) {
		return momlContext.getResFileManager().calculateResPath(MOMLMisc.resolveUrl(uiElement.getRelativePath(), address));
	}

	@Override
	public String getAttrValue(String name) {
		return uiElement.getAttrValue(name);
	}

	public void setAttrValue(String name, String value) {
		uiElement.setAttrValue(name, value);
	}

	/**
	 * Ids from below the root down to this element joined by '.', such as "main.sub"; the root
	 * is "root".
	 */
	public String getFullId() {
		// A direct child of the root, whose parent has no parent, returns its id alone, so the
		// root's id never appears in a full id.
		if (superView == null || superView.superView == null) {
			return id;
		}
		return superView.getFullId() + "." + id;
	}

	/**
	 * Releases this element and the elements below it.
	 */
	public void close() {
		// Closes depth-first and leaves children attached; detaching them is up to callers such as
		// MOMLUIContainer.close.
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof MOMLUIFrameLayout) {
				((MOMLUIFrameLayout) child).close();
			}
		}
	}
}
