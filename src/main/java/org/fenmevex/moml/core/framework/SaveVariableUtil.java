/*
 * Static queue of preference editors shared by all contexts; queue and flush both lock the class.
 * flush commits each editor in the order it was queued and then empties the queue, so a second
 * flush with nothing new queued writes nothing.
 */
package org.fenmevex.moml.core.framework;

import android.content.SharedPreferences;

import java.util.ArrayList;

/**
 * Pending writes of saved variables, committed together by flush().
 */
public final class SaveVariableUtil {
	private static final ArrayList<SharedPreferences.Editor> pending = new ArrayList<SharedPreferences.Editor>();

	private SaveVariableUtil() {
	}

	static synchronized void queue(SharedPreferences.Editor editor) {
		pending.add(editor);
	}

	public static synchronized void flush() {
		for (int i = 0; i < pending.size(); i++) {
			pending.get(i).commit();
		}
		pending.clear();
	}
}
