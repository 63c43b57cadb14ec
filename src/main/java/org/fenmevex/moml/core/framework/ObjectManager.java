/*
 * Holds one context's named script objects in a map that starts with only a MOMLSound under
 * "sound", plus its SaveVariable store; lookup and teardown share the instance lock.
 */
package org.fenmevex.moml.core.framework;

import java.util.HashMap;
import java.util.Iterator;

import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.object.MOMLSound;

/**
 * The script objects of one context by name, with the built-in "sound" object, and its saved
 * variables.
 */
public final class ObjectManager {
	public final SaveVariable saveVariable;
	private final HashMap<String, Object> objects = new HashMap<String, Object>();

	public ObjectManager(MOMLContext context) {
		saveVariable = new SaveVariable(context);
		objects.put("sound", new MOMLSound(context));
	}

	public synchronized Object findObject(String name) {
		return objects.get(name);
	}

	/**
	 * Only MOMLSound objects get destroyObject before the map is emptied; any other objects are
	 * just dropped, and afterwards findObject returns null for every name, "sound" included.
	 */
	public synchronized void onDestroyObjects() {
		Iterator it = objects.values().iterator();
		while (it.hasNext()) {
			Object object = it.next();
			if (object instanceof MOMLSound) {
				((MOMLSound) object).destroyObject();
			}
		}
		objects.clear();
	}
}
