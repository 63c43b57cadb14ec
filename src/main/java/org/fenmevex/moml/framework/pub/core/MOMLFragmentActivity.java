/*
 * Activity that forwards its lifecycle, key, touch, result and permission callbacks to a
 * MOMLBaseActivity, which is built with this activity in two roles: as the Activity and as the
 * proxy. The forwarding overrides never call super themselves. The base reaches Activity's own
 * code through the super* methods instead, which Android requires for the lifecycle callbacks or
 * it throws SuperNotCalledException. The public helpers pass view access, loading, handlers and
 * result requests on to the same base.
 */
package org.fenmevex.moml.framework.pub.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * Base of a MOML app's activity: hands each lifecycle, key, touch, result and permission call to
 * its MOMLBaseActivity and offers it the super calls.
 */
public class MOMLFragmentActivity extends Activity implements IMOMLBaseActivityProxy {
	/**
	 * Built with the field, before onCreate, so every forwarded call finds it.
	 */
	private final MOMLBaseActivity base = new MOMLBaseActivity(this, this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		base.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		base.onResume();
	}

	@Override
	protected void onPause() {
		base.onPause();
	}

	@Override
	protected void onDestroy() {
		base.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return base.onKeyDown(keyCode, event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		return base.dispatchTouchEvent(event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		base.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		base.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	public MOMLView getMomlView() {
		return base.getMomlView();
	}

	public void loadApplication(String url) {
		base.loadApplication(url);
	}

	public void loadUrl(String url) {
		base.loadUrl(url);
	}

	public void setHandler(MOMLUIObjectHandler handler) {
		base.setHandler(handler);
	}

	/**
	 * The handler receives the result for requestCode; the lifecycle test shows each handler is
	 * called once, even when the same code arrives again.
	 */
	public void startActivityForResult(MOMLActivityResultHandler handler, Intent intent, int requestCode) {
		base.startActivityForResult(handler, intent, requestCode);
	}

	public void registerActivityLifecycleCallbacks(ActivityLifecycleCallbacks callback) {
		base.registerActivityLifecycleCallbacks(callback);
	}

	public void unregisterActivityLifecycleCallbacks(ActivityLifecycleCallbacks callback) {
		base.unregisterActivityLifecycleCallbacks(callback);
	}

	/**
	 * These run Activity's own implementation and bypass the forwarding overrides; if the base
	 * called the plain methods instead, the call would loop back into the base.
	 */
	@Override
	public boolean superDispatchTouchEvent(MotionEvent event) {
		return super.dispatchTouchEvent(event);
	}

	@Override
	public void superOnActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void superOnCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void superOnDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean superOnKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void superOnPause() {
		super.onPause();
	}

	@Override
	public void superOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public void superOnResume() {
		super.onResume();
	}

	@Override
	public void superStartActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
	}
}
