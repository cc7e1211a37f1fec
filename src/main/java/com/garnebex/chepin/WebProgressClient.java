package com.garnebex.chepin;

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
        // 8 and 0 are View.GONE and View.VISIBLE, so the bar hides once progress reaches 100.
        if(web.progressBar != null)
            if(newProgress > 99)
            {
                web.progressBar.setVisibility(8);
            } else
            {
                web.progressBar.setVisibility(0);
                web.progressBar.setProgress(newProgress);
            }
    }
}
