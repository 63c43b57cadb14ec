/*
 * Static holder of the current MOMLContext. setContext records it, pause and resume toggle that
 * context's sound through its view host, and all three lock the class so a context switch can't
 * interleave with a pause. The other helpers prepare HTTP requests: prepare installs one
 * process-wide CookieManager, getAuthToken builds a Basic credential from the URL's user info,
 * getHeaders supplies Accept-Language, and applyHeaders writes the token and headers onto a
 * connection.
 */
package org.fenmevex.moml.core.framework;

import android.util.Base64;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.fenmevex.moml.framework.pub.core.MOMLContext;

/**
 * The context of the activity in the foreground, whose background sound follows the activity,
 * and the request settings of its network reads.
 */
public final class MomlContextLifecycle {
	private static MOMLContext current;

	private MomlContextLifecycle() {
	}

	public static synchronized void setContext(MOMLContext context) {
		current = context;
	}

	public static synchronized void pause() {
		// Before any setContext, pause and resume do nothing.
		if (current != null) {
			current.getViewHost().setSoundPaused(true);
		}
	}

	public static synchronized void resume() {
		if (current != null) {
			current.getViewHost().setSoundPaused(false);
		}
	}

	/**
	 * Basic credentials from the user part of the address ("https://user:pw@host/..."), or null.
	 */
	public static String getAuthToken(String target) {
		try {
			String userInfo = new URL(target).getUserInfo();
			return userInfo == null ? null : "Basic " + Base64.encodeToString(userInfo.getBytes("UTF-8"), Base64.NO_WRAP);
		} catch (Exception e) {
			return null;
		}
	}

	public static HashMap getHeaders(String target) {
		HashMap<String, String> headers = new HashMap<String, String>();
		// The device's default locale as a language tag, for example "en-US"; target is not used.
		headers.put("Accept-Language", Locale.getDefault().toLanguageTag());
		return headers;
	}

	/**
	 * Keeps cookies across the requests of the app.
	 */
	public static synchronized void prepare(MOMLContext context) {
		// An existing handler is kept, so calling this for every context installs only one
		// manager.
		if (CookieHandler.getDefault() == null) {
			CookieHandler.setDefault(new CookieManager());
		}
	}

	public static void applyHeaders(HttpURLConnection connection, String token, Set<Map.Entry<String, String>> headers) {
		// If headers also hold Authorization, they are set after the token and override it.
		if (token != null) {
			connection.setRequestProperty("Authorization", token);
		}
		if (headers != null) {
			Iterator<Map.Entry<String, String>> it = headers.iterator();
			while (it.hasNext()) {
				Map.Entry<String, String> header = it.next();
				connection.setRequestProperty(header.getKey(), header.getValue());
			}
		}
	}
}
