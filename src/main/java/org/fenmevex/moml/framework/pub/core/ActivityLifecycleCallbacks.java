/*
 * Callback pair for an activity's pause and resume, each passed the activity concerned.
 */
package org.fenmevex.moml.framework.pub.core;

import android.app.Activity;

public interface ActivityLifecycleCallbacks {
	void onActivityPaused(Activity activity);

	void onActivityResumed(Activity activity);
}
