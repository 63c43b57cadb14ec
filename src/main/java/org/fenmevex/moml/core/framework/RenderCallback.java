/*
 * onSurfaceCreated runs on the GL thread, where the view tree must not be changed, so it posts the
 * removal to handler, whose thread owns layout. The surface leaves the layout as soon as the GL
 * context exists; the resize and per-frame callbacks do nothing.
 */
package org.fenmevex.moml.core.framework;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.widget.FrameLayout;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renderer of the 1x1 surface that brings up GL early; once GL is up, the surface is taken off
 * the layout on the thread of handler.
 */
final class RenderCallback implements GLSurfaceView.Renderer {
	private final Handler handler;
	private final FrameLayout layout;
	private final GLSurfaceView surfaceView;

	RenderCallback(Handler handler, FrameLayout layout, GLSurfaceView surfaceView) {
		this.handler = handler;
		this.layout = layout;
		this.surfaceView = surfaceView;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				layout.removeView(surfaceView);
			}
		});
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
	}

	@Override
	public void onDrawFrame(GL10 gl) {
	}
}
