/*
 * Static helpers for addresses: resolving one against a document's address, joining, normalizing
 * and testing schemes. They also offer a blocking call on a worker thread and a file-name encoder.
 */
package org.fenmevex.moml.framework.util;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.fenmevex.moml.core.framework.UrlScheme;

/**
 * Path, address and thread helpers shared by the runtime.
 */
public final class MOMLMisc {

	private MOMLMisc() {
	}

	/**
	 * Resolves url against base. An address with a scheme, an absolute path or inline markup is
	 * returned as it is; otherwise it is joined to the directory part of base.
	 */
	public static String resolveUrl(String base, String url) {
		if (url == null || base == null || hasAnyScheme(url) || url.startsWith("/") || url.startsWith("<")) {
			return url;
		}
		// For example, base "app/main.xml" and url "img/a.png" give dir "app/" and the result
		// "app/img/a.png". With no '/' in base, lastIndexOf gives -1 and dir is empty.
		String dir = base.substring(0, base.lastIndexOf('/') + 1);
		// A base that is only a scheme, such as "res:", is used whole, giving "res:img/a.png".
		if (dir.length() == 0 && base.endsWith(":")) {
			dir = base;
		}
		String resolved = dir + url;
		// Only an address holding ".." is normalized, so "." segments are otherwise kept.
		return resolved.contains("..") ? normalizePath(resolved) : resolved;
	}

	/**
	 * Null-safe equality: two nulls are equal, and null never equals a string.
	 */
	public static boolean c(String first, String second) {
		return first == null ? second == null : first.equals(second);
	}

	/**
	 * Runs task on a worker thread and waits for its result, so that the calling (main) thread
	 * does no network or file work itself. Returns null when the task throws.
	 */
	public static Object runOnMainThread(final Callable task) {
		// A one-slot array lets the anonymous Runnable store its result, and join makes that write
		// visible here.
		final Object[] result = new Object[1];
		Thread worker = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					result[0] = task.call();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		worker.start();
		try {
			worker.join();
		} catch (InterruptedException e) {
			// On interrupt the flag is restored and result[0] is returned as it stands, possibly
			// null, while the worker may still be running.
			Thread.currentThread().interrupt();
		}
		return result[0];
	}

	public static boolean hasScheme(UrlScheme scheme, String path) {
		// The path is lowercased with Locale.US, so the test ignores the path's case and does not
		// depend on the device locale.
		return path != null && path.toLowerCase(Locale.US).startsWith(scheme.prefix);
	}

	private static boolean hasAnyScheme(String path) {
		return path.matches("^[a-zA-Z][a-zA-Z0-9+.-]*:.*");
	}

	/**
	 * "baseurl:img/a.png" with base "https://host/app/" gives "https://host/app/img/a.png".
	 */
	public static String resolveBaseUrl(String baseUrl, String path) {
		// path must begin with the baseurl prefix. A null baseUrl leaves only the rest, which
		// combinePath returns unchanged.
		String rest = path.substring(UrlScheme.BASEURL.prefix.length());
		return combinePath(baseUrl == null ? "" : baseUrl, rest);
	}

	/**
	 * Removes "." segments and folds ".." into the segment before it; the scheme and host of an
	 * address are kept.
	 */
	public static String normalizePath(String path) {
		int start = 0;
		int schemeEnd = path.indexOf("://");
		if (schemeEnd != -1) {
			int hostEnd = path.indexOf('/', schemeEnd + 3);
			start = hostEnd == -1 ? path.length() : hostEnd;
		}
		String head = path.substring(0, start);
		// The -1 limit keeps empty segments, so a leading '/' and a trailing '/' survive.
		String[] parts = path.substring(start).split("/", -1);
		ArrayList<String> kept = new ArrayList<String>();
		for (int i = 0; i < parts.length; i++) {
			String part = parts[i];
			if (part.equals(".")) {
				continue;
			}
			if (part.equals("..") && kept.size() > 1) {
				kept.remove(kept.size() - 1);
				continue;
			}
			kept.add(part);
		}
		StringBuilder sb = new StringBuilder(head);
		for (int i = 0; i < kept.size(); i++) {
			if (i > 0) {
				sb.append('/');
			}
			sb.append(kept.get(i));
		}
		return sb.toString();
	}

	public static String encodeForFileName(String url) {
		try {
			return URLEncoder.encode(url, "UTF-8");
		} catch (Exception e) {
			// URLEncoder leaves no '/' or ':' in the name, so "a/b c" becomes "a%2Fb+c"; the hash
			// code is used only if encoding throws.
			return String.valueOf(url.hashCode());
		}
	}

	/**
	 * Joins base and path with one '/' between them; a path with its own scheme is returned as
	 * it is.
	 */
	public static String combinePath(String base, String path) {
		if (path == null) {
			return base;
		}
		if (hasAnyScheme(path) || base == null || base.length() == 0) {
			return path;
		}
		String head = base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
		String tail = path.startsWith("/") ? path.substring(1) : path;
		return head + "/" + tail;
	}
}
