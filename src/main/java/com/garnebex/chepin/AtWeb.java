/*
 * Shows the web page named by the NAME_WEBURL extra in a WebView, with refresh, home, back,
 * forward and help buttons. onCreate closes the screen at once if the URL is missing or not a
 * network URL. Otherwise it sets the title from NAME_TITLE or a default and configures the WebView
 * with WebClient and WebProgressClient. handleTaobaoUrl decides whether a link is handed to the
 * installed Taobao client, and handler message 1 shows the error layout.
 */
package com.garnebex.chepin;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.garnebex.chepin.api.ApiUrls;
import com.garnebex.chepin.storage.AppConfig;
import com.garnebex.chepin.thirds.ShareConfig;
import com.garnebex.chepin.util.StringUtils;

public class AtWeb extends AtBase implements View.OnClickListener {

    private final int viewKind = 1;
    private final int statusFlag = 0;
    private String webUrl = null;
    
    WebView webView = null;
    ProgressBar progressBar = null;
    private RelativeLayout rootLayout = null;
    private LinearLayout errorLayout;

    // whether Taobao links may be handed to the Taobao client
    boolean interceptEnabled = false;
    // set once a link has been handed to the Taobao client
    boolean redirected = false;

    /**
     * Returns true only for URLs whose scheme contains "taobao". Those go to the client when it is
     * new enough; otherwise the configured fallback address is loaded, if there is one. Web links
     * to the listed shop hosts are handed to the client when it is ready, but the method still
     * returns false for them. That hand-off sets redirected, and after it the method handles no
     * further URLs.
     */
    boolean handleTaobaoUrl(String url) {
        boolean handled = false;
        if (interceptEnabled && !redirected && !StringUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            String host = uri.getHost();
            String scheme = uri.getScheme();
            if (!StringUtils.isEmpty(host) && !StringUtils.isEmpty(scheme)) {
                // Taobao client with version code 83 or newer
                boolean clientReady = StringUtils.getVersionCode(getBaseContext(), "com.taobao.taobao") >= 83;
                if (scheme.contains("taobao")) {
                    if (clientReady) {
                        StringUtils.openUrl(getBaseContext(), url);
                    } else if (webView != null && !StringUtils.isEmpty(AppConfig.getInstance().taoDoAddr)) {
                        webView.loadUrl(AppConfig.getInstance().taoDoAddr);
                    }
                    handled = true;
                } else if (clientReady && (host.contains("a.m.tmall.com") || host.contains("a.m.taobao.com")
                        || host.contains("shop.m.taobao.com") || host.contains("h5.m.taobao.com")
                        || host.contains("item.taobao.com") || host.contains("item.tmall.com")
                        || host.contains("detail.tmall.com"))) {
                    redirected = true;
                    StringUtils.openUrl(getBaseContext(), url);
                }
            }
        }
        return handled;
    }
    
    @Override
    protected final void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
        case 1:
            errorLayout.setVisibility(View.VISIBLE);
            break;
        default:
            break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.at_web);
        Intent intent = this.getIntent();
        webUrl = intent.getStringExtra("NAME_WEBURL");
        // Read once here, so later changes to ShareConfig do not affect an open screen.
        this.interceptEnabled = ShareConfig.getInstance().callTaobaoClient;
        // On this path the views stay null; onDestroy checks webView before touching any of them.
        if (webUrl == null || !URLUtil.isNetworkUrl(webUrl)) {
            super.onBackPressed();
        } else {
            String title = intent.getStringExtra("NAME_TITLE");
            if (StringUtils.isEmpty(title)) {
                this.setTitleRes(R.string.si_mobile_tb);
            } else {
                this.setTextById(R.id.text_title, title);
            }
            boolean hideHelp = intent.getBooleanExtra("NAME_HIDE_HELP", false);
            if (hideHelp) {
                this.findViewById(R.id.imgView_help).setVisibility(View.GONE);
            }
            progressBar = (ProgressBar) this.findViewById(R.id.progBar_loading);
            rootLayout = (RelativeLayout) this.findViewById(R.id.rlay_webview_root);
            errorLayout = (LinearLayout) this.findViewById(R.id.llay_error);

            webView = (WebView) this.findViewById(R.id.webview_content);
            this.bindClick(R.id.imgView_refresh, this);
            this.bindClick(R.id.imgView_web_home, this);
            this.bindClick(R.id.imgView_web_back, this);
            this.bindClick(R.id.imgView_web_forward, this);
            this.bindClick(R.id.imgView_help, this);

            webView.setDownloadListener(new WebDownloadListener(this.getApplicationContext()));
            String url = webUrl;
            WebSettings settings = webView.getSettings();
            settings.setDomStorageEnabled(true);
            settings.setDatabaseEnabled(true);
            settings.setAppCacheEnabled(true);

            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            settings.setSavePassword(false);
            settings.setSaveFormData(false);
            settings.setJavaScriptEnabled(true);
            settings.setSupportZoom(true);

            webView.setWebViewClient(new WebClient(this));
            webView.setWebChromeClient(new WebProgressClient(this));
            webView.loadUrl(url);
        }
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        errorLayout = null;
        if (webView != null) {
            webView.stopLoading();
            webView.freeMemory();
            webView.clearView();
            webView.destroyDrawingCache();
            webView.setFocusable(true);
            webView.clearHistory();
            rootLayout.removeView(webView);
            webView.removeAllViews();
            webView.destroy();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        // Home closes this screen instead of navigating inside the WebView.
        case R.id.imgView_web_home:
            super.onBackPressed();
            break;
        case R.id.imgView_web_back:
            if (this.webView != null && this.webView.canGoBack()) {
                this.webView.goBack();
            }
            break;
        case R.id.imgView_web_forward:
            if (this.webView != null && this.webView.canGoForward()) {
                this.webView.goForward();
            }
            break;
        case R.id.imgView_refresh:
            // Refresh and help hide the error layout before loading, so it reappears only if
            // message 1 is posted again.
            errorLayout.setVisibility(View.GONE);
            if (this.webView != null) {
                this.webView.reload();
            }
            break;
        case R.id.imgView_help:
            errorLayout.setVisibility(View.GONE);
            if (this.webView != null) {
                this.webView.loadUrl(ApiUrls.getHelpUrl());
            }
            break;
        default:
            break;
        }
    }
}
