/*
 * Name-to-FunctionHandler registry, where register replaces any component already under that name.
 * call() looks the component up and hands it the method name, a fresh Return and a parameter array
 * built by params(). callLater() checks the name now but looks it up again when the posted call
 * runs on the main looper, so an unregister in between turns the call into nothing.
 */
package org.fenmevex.moml.core.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

import org.fenmevex.moml.framework.pub.core.FunctionHandler;

/**
 * Components (such as a GL control's native bridge) registered by name, whose functions scripts
 * and the host can call.
 */
public final class ComponentManager {
	private final HashMap<String, FunctionHandler> components = new HashMap<String, FunctionHandler>();

	public synchronized void register(String name, FunctionHandler component) {
		components.put(name, component);
	}

	public synchronized void unregister(String name) {
		components.remove(name);
	}

	private synchronized FunctionHandler find(String name) {
		return components.get(name);
	}

	/**
	 * Calls method of the component now, with attr and then args as its parameters. False when
	 * there is no such component or the function fails.
	 */
	public boolean call(String name, String method, String attr, Object args) {
		FunctionHandler component = find(name);
		if (component == null) {
			return false;
		}
		// The Return object is made per call and then dropped, so the function's return value
		// never reaches the caller.
		return component.callObjectFunction(method, new FunctionHandler.Return(), params(attr, args));
	}

	/**
	 * Like call(), but the call runs later on the main thread; true when the component exists.
	 */
	public boolean callLater(final String name, final String method, final String attr, final Object args) {
		if (find(name) == null) {
			return false;
		}
		// The posted call's result is dropped; the caller learns only that the component existed
		// at posting time.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				call(name, method, attr, args);
			}
		});
		return true;
	}

	private static Object[] params(String attr, Object args) {
		// An Object[] is used as the list itself, null gives no items, and any other value becomes
		// a one-item list. Example: attr "x" with args {1, 2} gives {"x", 1, 2}; attr null with
		// args 5 gives {5}.
		Object[] rest = args instanceof Object[] ? (Object[]) args : args == null ? new Object[0] : new Object[]{args};
		if (attr == null) {
			return rest;
		}
		Object[] all = new Object[rest.length + 1];
		all[0] = attr;
		System.arraycopy(rest, 0, all, 1, rest.length);
		return all;
	}
}
