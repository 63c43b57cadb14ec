package org.fenmevex.moml.framework.pub.core;

import android.content.Intent;

/**
 * Receives an activity result with its request code, result code and returned intent.
 */
public interface MOMLActivityResultHandler {
	void onActivityResult(int requestCode, int resultCode, Intent data);
}
