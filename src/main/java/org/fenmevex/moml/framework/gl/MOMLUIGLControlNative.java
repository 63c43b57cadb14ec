/*
 * Java peer of a native GL control: create binds a MOMLUIGLControl and stores the int handle
 * returned by nativeCreate, which every later native call passes back. Rendering, init, touches,
 * textures, teardown and named function calls are forwarded to native code through that handle.
 * The other public methods forward attribute, data, render, texture and event requests to the
 * bound control. create must succeed before any other call: until then glControl is null and the
 * handle is zero.
 */
package org.fenmevex.moml.framework.gl;

import java.util.ArrayList;

import org.fenmevex.moml.core.framework.EventRunnable;
import org.fenmevex.moml.core.framework.Logger;
import org.fenmevex.moml.framework.core.MOMLElement;
import org.fenmevex.moml.framework.pub.core.FunctionHandler;
import org.fenmevex.moml.framework.pub.ui.MOMLUIGLControl;

public class MOMLUIGLControlNative implements FunctionHandler {

	static {
		// Runs once when the class loads, before any native method can be called; if the library
		// is missing, class initialization fails with UnsatisfiedLinkError.
		System.loadLibrary("jni-moml-gl");
	}

	private static String logTag = MOMLUIGLControlNative.class.getSimpleName();
	/**
	 * Zero until create stores the value from nativeCreate; it is the first argument of every
	 * native call.
	 */
	private int nativeHandle;

	public MOMLUIGLControl glControl;

	private native boolean nativeCallObjectFunction(int nativeHandle, String function,
			Object[] arrayFunctionResult, Object[] arrayFunctionParam);

	private native int nativeCreate(MOMLElement element);

	private native void nativeOnDestroy(int nativeHandle);

	private native void nativeInit(int nativeHandle, MOMLElement element, int width, int height);

	private native void nativeRender(int nativeHandle);

	private native void nativeOnTouchEvent(int nativeHandle, String event, int x, int y);

	private native void nativeSetTexture(int nativeHandle, int[] textureInfo);

	@Override
	public boolean callObjectFunction(String function, FunctionHandler.Return result,
			Object[] arrayFunctionParam) {
		// A one-element array gives native code a slot to write its result into, seeded with the
		// caller's current value.
		Object[] arrayFunctionResult = new Object[]{result.value};

		ArrayList<String> params = new ArrayList<String>();
		for (int i = 0; i < arrayFunctionParam.length; i++) {
		  // Every parameter is converted with toString, so a null element throws
		  // NullPointerException before the native call.
		  params.add(arrayFunctionParam[i].toString());
    }
		boolean bResult = nativeCallObjectFunction(nativeHandle, function, arrayFunctionResult, params.toArray());
		if (bResult) {
			// The caller's value changes only on success; the cast needs native code to leave a
			// String or null in slot 0, or it throws ClassCastException.
			result.value = (String)arrayFunctionResult[0];
		}
		return bResult;
	}

	public void controlInitFinished() {
		glControl.controlInitFinished();
	}

	public void create(MOMLUIGLControl control) {
		// A null control only logs, leaving any earlier binding and handle in place.
		if (control == null) {
			Logger.warn();
			return;
		}
		this.glControl = control;
		nativeHandle = nativeCreate(this.glControl.uiElement);
	}

	public void functionExecute(String function) {
		glControl.functionExecute(function);
	}

	public String getAttrValue(String attrId) {
		return this.glControl.getAttrValue(attrId);
	}

	public String[] getDataList(String dataPath, String dataKey) {
		return this.glControl.getDataList(dataPath, dataKey);
	}

	public void init(int width, int height) {
		// Without a bound control the native init is skipped and only a warning is logged.
		if (glControl == null) {
			Logger.warn();
		} else {
			nativeInit(nativeHandle, glControl.uiElement, width, height);
		}
	}

	public void onDestroy() {
		nativeOnDestroy(nativeHandle);
	}
	
	public void onEvent(final String script) {
	  // The script is wrapped in an EventRunnable and queued on the control's Handler instead of
	  // running on the calling thread.
	  glControl.getHandler().post(new EventRunnable(this, script));
	}

	public void onTouchEvent(String type, int x, int y) {
		nativeOnTouchEvent(nativeHandle, type, x, y);
	}

	public void render() {
		nativeRender(nativeHandle);
	}

	public void requestRender() {
		this.glControl.requestRender();
	}

	public void requestTexture(int _textureLoaderHandle, String _imagePath, int _newWidth,
			int _newHeight) {
		this.glControl.requestTexture(_textureLoaderHandle, _imagePath, _newWidth, _newHeight);	
	}

	public void setAttrValue(String attrId, String value) {
		this.glControl.setAttrValue(attrId, value);
	}

	public void setDataSource(String type) {
		// Exceptions from the data source are printed and swallowed, so the caller gets no sign of
		// failure.
		try {
			this.glControl.setDataSource(type);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setTexture(int[] _textureHandles) {
		nativeSetTexture(nativeHandle, _textureHandles);
	}
}
