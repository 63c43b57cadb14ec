/*
 * Element view that embeds a GLSurfaceView with an OpenGL ES 2.0 context and acts as its renderer,
 * relaying surface size, frame drawing and touches to a MOMLUIGLControlNative bridge. The bridge
 * is registered in the context's component manager under the element id, so component calls by
 * that id reach it. The public methods run MOML functions, read XML data lists, ask for redraws
 * and load textures for the native side. Frames are drawn only on demand, GL work is queued onto
 * the GL thread, and close unregisters and destroys the bridge before closing children.
 */
package org.fenmevex.moml.framework.pub.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.io.InputStream;
import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.xml.parsers.DocumentBuilderFactory;

import org.fenmevex.moml.core.framework.FunctionSet;
import org.fenmevex.moml.framework.core.MOMLElement;
import org.fenmevex.moml.framework.gl.MOMLUIGLControlNative;
import org.fenmevex.moml.framework.pub.core.CallContext;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.w3c.dom.NodeList;

/**
 * A GLCONTROL element: a GLSurfaceView whose renderer drives the control's native side, which
 * is registered as a component under the element's id.
 */
public class MOMLUIGLControl extends MOMLUIFrameLayout implements GLSurfaceView.Renderer {
	private final GLSurfaceView surfaceView;
	private final MOMLUIGLControlNative bridge = new MOMLUIGLControlNative();
	/**
	 * A main-looper handler created with the view and returned by getHandler, so posting works
	 * even before the view is attached, when View.getHandler would give null.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean initFinished;

	public MOMLUIGLControl(MOMLContext context, MOMLElement element, MOMLUIFrameLayout parent) {
		super(context, element, parent);
		surfaceView = new GLSurfaceView(getContext());
		// The client version must be set before setRenderer; GLSurfaceView throws if it is set
		// afterwards.
		surfaceView.setEGLContextClientVersion(2);
		surfaceView.setRenderer(this);
		// In this mode onDrawFrame runs only after requestRender or a surface change, not
		// continuously.
		surfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		addView(surfaceView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// The bridge is created before registration, so a registered bridge has always been
		// created.
		bridge.create(this);
		// Without an id the bridge is not registered and cannot be reached as a component.
		if (id != null) {
			context.getComponentManager().register(id, bridge);
		}
	}

	public MOMLUIGLControlNative getBridge() {
		return bridge;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		// Runs on the GL thread whenever the surface size changes; the viewport is set to the
		// whole surface before the bridge hears the new size.
		GLES20.glViewport(0, 0, width, height);
		bridge.init(width, height);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		bridge.render();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		String type = null;
		// Only down, move and up are passed on; cancel and extra-pointer events reach no one.
		// Coordinates are relative to this view and truncated to whole pixels.
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			type = "onTouchDown";
			break;
		case MotionEvent.ACTION_MOVE:
			type = "onTouchMove";
			break;
		case MotionEvent.ACTION_UP:
			type = "onTouchUp";
			break;
		}
		if (type != null) {
			bridge.onTouchEvent(type, (int) event.getX(), (int) event.getY());
		}
		super.onTouchEvent(event);
		// Returning true for every event keeps the rest of the gesture coming to this view.
		return true;
	}

	@Override
	public Handler getHandler() {
		return handler;
	}

	public boolean isInitFinished() {
		return initFinished;
	}

	public void controlInitFinished() {
		initFinished = true;
	}

	/**
	 * Runs the MOML function with that name, as "function.name" scripts do.
	 */
	public void functionExecute(String function) {
		CallContext callContext = new CallContext(this);
		// A null set means no function has that name, and nothing runs.
		FunctionSet functions = momlContext.funcManager.getFunctions(callContext, function);
		if (functions != null) {
			functions.run(callContext);
		}
	}

	/**
	 * The texts of the elements named dataKey in the XML document at dataPath.
	 */
	public String[] getDataList(String dataPath, String dataKey) {
		InputStream is = momlContext.getResFileManager().getResource(resolveAddress(dataPath));
		ArrayList<String> values = new ArrayList<String>();
		if (is != null) {
			try {
				// getElementsByTagName matches at any depth, in document order. For example,
				// "<list><item>a</item><item>b</item></list>" with dataKey "item" gives {"a",
				// "b"}.
				NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is).getElementsByTagName(dataKey);
				for (int i = 0; i < nodes.getLength(); i++) {
					values.add(nodes.item(i).getTextContent());
				}
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// A missing resource or a parse failure gives an empty array, never null.
		return values.toArray(new String[values.size()]);
	}

	/**
	 * Records the kind of data source the native side reads, as the "dataSource" attribute.
	 */
	public void setDataSource(String type) {
		setAttrValue("dataSource", type);
	}

	public void requestRender() {
		surfaceView.requestRender();
	}

	/**
	 * Loads the picture at imagePath, scaled to width x height, as a GL texture on the GL thread,
	 * and hands {loaderHandle, textureId, width, height} to the native side.
	 */
	public void requestTexture(final int loaderHandle, String imagePath, final int width, final int height) {
		InputStream is = momlContext.getResFileManager().getResource(resolveAddress(imagePath));
		// Decoding and scaling run on the calling thread; only the GL calls are queued to the GL
		// thread, where the GL context is current.
		Bitmap decoded = is == null ? null : BitmapFactory.decodeStream(is);
		if (decoded == null) {
			// A missing or undecodable image returns without calling the bridge, so no texture
			// arrives for that loaderHandle.
			return;
		}
		final Bitmap bitmap = Bitmap.createScaledBitmap(decoded, width, height, true);
		surfaceView.queueEvent(new Runnable() {
			@Override
			public void run() {
				int[] textures = new int[1];
				GLES20.glGenTextures(1, textures, 0);
				GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
				// A linear minifying filter is set because the default one samples mipmaps, and
				// without mipmaps the texture would be incomplete.
				GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
				GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
				bridge.setTexture(new int[]{loaderHandle, textures[0], width, height});
			}
		});
	}

	@Override
	public void close() {
		if (id != null) {
			// Unregistering first means no component call reaches the bridge once onDestroy has
			// run.
			momlContext.getComponentManager().unregister(id);
		}
		bridge.onDestroy();
		super.close();
	}
}
