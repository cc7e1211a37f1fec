/*
 * Chrome client that mirrors page load progress on the AtProductDetail progress bar: above 98 it
 * hides the bar, otherwise it shows the bar at the new value; nothing happens while progressBar is
 * null.
 */
package com.garnebex.chepin;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class WebChromeHandler extends WebChromeClient {
	final AtProductDetail detail;
	WebChromeHandler(AtProductDetail d) {
		super();
		detail = d;
	}
	
	@Override
	public final void onProgressChanged(WebView view, int newProgress) {
		super.onProgressChanged(view, newProgress);
		if (detail.progressBar != null) {
			if (newProgress > 98) {
				detail.progressBar.setVisibility(View.GONE);
			} else {
				detail.progressBar.setVisibility(View.VISIBLE);
				detail.progressBar.setProgress(newProgress);
			}
		}

	}
}
