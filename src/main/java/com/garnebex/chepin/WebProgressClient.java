/*
 * Mirrors a WebView's load progress onto the progress bar of AtWeb, and does nothing when that bar
 * is null.
 */
package com.garnebex.chepin;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class WebProgressClient extends WebChromeClient
{
    final AtWeb web;

    WebProgressClient(AtWeb atweb)
    {
        super();
        web = atweb;
    }

    @Override
    public final void onProgressChanged(WebView view, int newProgress)
    {
        super.onProgressChanged(view, newProgress);
        // The bar hides once progress reaches 100.
        if(web.progressBar != null)
            if(newProgress > 99)
            {
                web.progressBar.setVisibility(View.GONE);
            } else
            {
                // Any progress below 100 makes the bar visible again, so each new page load shows
                // it.
                web.progressBar.setVisibility(View.VISIBLE);
                web.progressBar.setProgress(newProgress);
            }
    }
}
