/*
 * Parses an XML settings file, fetched through the context's resource manager, into a flat
 * name-to-text map and exposes each known setting through a getter. Only direct element children
 * of the root are read, and a nested element contributes its whole trimmed text content.
 * loadAppInfos must run first; before that, every getter sees an empty map and returns "" (or -1
 * for the timeout).
 */
package org.fenmevex.moml.core.framework;

import java.io.InputStream;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The settings of applicationInfo.xml: one child element of the root per setting, for example
 * {@code <startUrl>main.xml</startUrl>}.
 */
public final class ApplicationInfo {
	private final MOMLContext context;
	/**
	 * Trimmed text of each root child by element name; a repeated name keeps the last value.
	 */
	private final HashMap<String, String> values = new HashMap<String, String>();

	public ApplicationInfo(MOMLContext context) {
		this.context = context;
	}

	/**
	 * Reads the settings from path through the resource manager. Returns false, keeping no
	 * settings, when the file can't be had or parsed.
	 */
	public boolean loadAppInfos(String path) {
		// Cleared first, so settings of an earlier file never mix with this one's.
		values.clear();
		InputStream is = context.getResFileManager().getResource(path);
		if (is == null) {
			return false;
		}
		try {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(is).getDocumentElement();
			NodeList nodes = root.getChildNodes();
			for (int i = 0; i < nodes.getLength(); i++) {
				Node node = nodes.item(i);
				// Text, comment and whitespace nodes between the settings are skipped.
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					values.put(node.getNodeName(), node.getTextContent().trim());
				}
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			// Closed after success and after failure alike; errors on close are ignored.
			try {
				is.close();
			} catch (Exception e) {
			}
		}
	}

	private String get(String name) {
		String value = values.get(name);
		// Missing settings read as "", so the getters never return null.
		return value == null ? "" : value;
	}

	public String getBaseUrl() {
		return get("baseUrl");
	}

	public String getStartUrl() {
		return get("startUrl");
	}

	/**
	 * The start URL is resolved against this.
	 */
	public String getRelativePath() {
		return get("relativePath");
	}

	public String getDataPath() {
		return get("dataPath");
	}

	public String getThemeName() {
		return get("themeName");
	}

	public String getThemeUrl() {
		return get("themeUrl");
	}

	public String getUpdateInfoUrl() {
		return get("updateInfoUrl");
	}

	public String getOrientationChangeEffect() {
		return get("orientationChangeEffect");
	}

	/**
	 * In milliseconds; -1 when not set.
	 */
	public int getNetworkTimeout() {
		// Example: "5000" gives 5000, while "" or "5s" fail to parse and give -1; negative numbers
		// pass through as written.
		try {
			return Integer.parseInt(get("networkTimeout"));
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	public String getNetworkRequestMethod() {
		return get("networkRequestMethod");
	}

	public String getRealTimeType() {
		return get("realTimeType");
	}
}
