/*
 * Lists the Activity superclass calls that MOMLBaseActivity needs to make on the real activity:
 * touch, key, activity-result and permission callbacks, the create, pause, resume and destroy
 * steps, and startActivityForResult. Each method runs the matching super method of the
 * implementing activity.
 */
package org.fenmevex.moml.framework.pub.core;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * The activity that MOMLBaseActivity works for: it offers its super calls.
 */
public interface IMOMLBaseActivityProxy {
	boolean superDispatchTouchEvent(MotionEvent event);

	void superOnActivityResult(int requestCode, int resultCode, Intent data);

	void superOnCreate(Bundle savedInstanceState);

	void superOnDestroy();

	boolean superOnKeyDown(int keyCode, KeyEvent event);

	void superOnPause();

	void superOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

	void superOnResume();

	void superStartActivityForResult(Intent intent, int requestCode);
}
