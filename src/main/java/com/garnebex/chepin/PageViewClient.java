/*
 * WebView client for the AtProductDetail page: it cancels loads that hit an SSL error, routes
 * navigation through overrideTaobaoUrl and external apps, and tells the screen when pages finish
 * or fail. Scripts are injected when a page whose host contains ".m." starts, or on any error, in
 * both cases only while detail.ready is true.
 */
package com.garnebex.chepin;

import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garnebex.chepin.util.StringUtils;

final class PageViewClient extends WebViewClient {
	final AtProductDetail detail;
	PageViewClient(AtProductDetail d) {
		super();
		detail = d;
	}
	
	@Override
	public final void onReceivedSslError(WebView view, SslErrorHandler sslHandler,
			SslError error) {
		// Cancelling rather than proceeding stops the load of that page.
		if (sslHandler != null) {
			sslHandler.cancel();
		}
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		// True means the WebView does not load the url itself; an empty url or a null view returns
		// false, and a url taken by overrideTaobaoUrl returns true.
		boolean handled = true;
		if (!StringUtils.isEmpty(url) && view != null) {
			Uri uri = Uri.parse(url);
			String scheme = uri.getScheme();
			if (!detail.overrideTaobaoUrl(url)) {
				if (scheme != null) {
					if (scheme.contains("wangtalk")) {
						// A version code of 0 or more opens the url in that app; otherwise the
						// view loads a download page instead.
						if (StringUtils.getVersionCode(
								detail.getBaseContext(),
								"com.alibaba.mobileim") >= 0) {
							StringUtils.openUrl(
									detail.getBaseContext(), url);
						} else {
							view.loadUrl("http://wangxin.taobao.com/download/android.php");
						}
						return handled;
					}
					// non-http schemes are handed to an external app
					if (!scheme.contains("http")) {
						StringUtils.openUrl(
								detail.getBaseContext(), url);
						return handled;
					}
				}
				handled = super.shouldOverrideUrlLoading(view, url);
			}
		} else {
			handled = false;
		}
		return handled;
	}

	@Override
	public final void onPageFinished(WebView view, String url) {
		detail.onPageDone();
		super.onPageFinished(view, url);
	}

	@Override
	public final void onPageStarted(WebView view, String url,
			Bitmap favicon) {
		if (url != null) {
			Uri uri = Uri.parse(url);
			String host = uri.getHost();
			if (detail.ready && host != null) {
				if (host.contains(".m.")) {
					detail.injectScripts();
				}
			}
			// Runs after the injection check, and a url taken by overrideTaobaoUrl skips
			// super.onPageStarted.
			if (detail.overrideTaobaoUrl(url)) {
				return;
			}
		}
		super.onPageStarted(view, url, favicon);
	}

	@Override
	public final void onReceivedError(WebView view,
			int errorCode, String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description,
				failingUrl);
		// Message 1 tells the screen that a load failed.
		detail.postEmptyMessage(1);
		if (detail.ready) {
			detail.injectScripts();
		}
	}
}
