/*
 * Element view that fills itself with a WebView and loads the element's "url" attribute after
 * resolving it against the element's document; close destroys the WebView before closing children.
 */
package org.fenmevex.moml.webkit.pub.core;

import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.fenmevex.moml.framework.core.MOMLElement;
import org.fenmevex.moml.framework.pub.core.MOMLContext;
import org.fenmevex.moml.framework.pub.ui.MOMLUIFrameLayout;

/**
 * A WEBVIEW element: an android.webkit.WebView showing the page of its "url" attribute, resolved
 * like any other address.
 */
public final class MOMLUIWebView extends MOMLUIFrameLayout {
	private final WebView webView;

	public MOMLUIWebView(MOMLContext context, MOMLElement element, MOMLUIFrameLayout parent) {
		super(context, element, parent);
		webView = new WebView(getContext());
		// A plain WebViewClient keeps followed links inside this WebView instead of handing them
		// to another app.
		webView.setWebViewClient(new WebViewClient());
		addView(webView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		String url = element.getAttrValue("url");
		// Without a url the WebView stays blank.
		if (url != null && url.length() > 0) {
			webView.loadUrl(resolveAddress(url));
		}
	}

	public WebView getWebView() {
		return webView;
	}

	@Override
	public void close() {
		webView.destroy();
		super.close();
	}
}
