/*
 * Maps theme names to ResourceHolders under the instance lock, and reset empties the map;
 * resolveThemeName turns a theme name into a file name.
 */
package org.fenmevex.moml.core.framework;

import java.util.HashMap;

/**
 * The theme resources of a context by name ("default", and "root" when the app names a theme
 * URL).
 */
public final class ThemeManager {
	private final HashMap<String, ResourceHolder> themes = new HashMap<String, ResourceHolder>();

	/**
	 * The file of a theme name: "basic" gives "basic.xml"; no name gives "default.xml".
	 */
	public static String resolveThemeName(String name) {
		if (name == null || name.length() == 0) {
			return "default.xml";
		}
		// The suffix check is case-sensitive: "dark.xml" stays as it is, but "dark.XML" gives
		// "dark.XML.xml".
		return name.endsWith(".xml") ? name : name + ".xml";
	}

	public synchronized void put(String name, ResourceHolder theme) {
		themes.put(name, theme);
	}

	public synchronized void reset() {
		themes.clear();
	}
}
