/*
 * Collects a context's saved variables as strings in a map. save copies all of them into an editor
 * of the private "moml_savevariable" preferences and queues that editor in SaveVariableUtil, so
 * nothing reaches storage until a flush.
 */
package org.fenmevex.moml.core.framework;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.fenmevex.moml.framework.pub.core.MOMLContext;

/**
 * Variables of a context that outlive it, kept in the app's shared preferences.
 */
public final class SaveVariable {
	private final MOMLContext context;
	private final HashMap<String, String> values = new HashMap<String, String>();

	SaveVariable(MOMLContext context) {
		this.context = context;
	}

	/**
	 * Queues the values for writing; SaveVariableUtil.flush() commits them.
	 */
	public synchronized void save() {
		// Every context writes to the same preferences file, so equal keys from different contexts
		// overwrite each other; keys are only put, never removed, so a stored value stays after
		// its name leaves the map.
		SharedPreferences.Editor editor = context.getAndroidContext()
				.getSharedPreferences("moml_savevariable", Context.MODE_PRIVATE).edit();
		Iterator it = values.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, String> entry = (Map.Entry<String, String>) it.next();
			editor.putString(entry.getKey(), entry.getValue());
		}
		SaveVariableUtil.queue(editor);
	}
}
