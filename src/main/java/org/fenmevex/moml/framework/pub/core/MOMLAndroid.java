/*
 * Static lookup of the app's resources by name, in the app's own package.
 */
package org.fenmevex.moml.framework.pub.core;

import android.content.Context;

public final class MOMLAndroid {
	private MOMLAndroid() {
	}

	/**
	 * The id of the app's string resource with that name; 0 when there is none.
	 */
	public static int getStringResourceId(Context context, String name) {
		// getIdentifier returns 0 for an unknown name, and 0 is never a valid resource id.
		return context.getResources().getIdentifier(name, "string", context.getPackageName());
	}
}
