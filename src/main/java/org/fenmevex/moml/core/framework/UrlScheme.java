/*
 * Each constant carries its prefix including the colon, for example HTTPS.prefix is "https:", for
 * matching the start of an address.
 */
package org.fenmevex.moml.core.framework;

/**
 * Address schemes the resource manager tells apart.
 */
public enum UrlScheme {
	BASEURL("baseurl:"), HTTP("http:"), HTTPS("https:"), EMBED("embed:"), STORAGE("storage:");

	public final String prefix;

	UrlScheme(String prefix) {
		this.prefix = prefix;
	}
}
