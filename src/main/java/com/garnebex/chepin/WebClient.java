/*
 * Routes link loads inside the AtWeb web view. URLs the activity claims through handleTaobaoUrl,
 * wangtalk links and any scheme without http are taken out of the view. Http and https links and
 * URLs with no scheme load normally. Page load errors notify the activity with message 1, and SSL
 * errors cancel the load.
 */
package com.garnebex.chepin;

import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garnebex.chepin.util.StringUtils;

final class WebClient extends WebViewClient
{

    final AtWeb web;

    WebClient(AtWeb atweb)
    {
        super();
        web = atweb;
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        // An empty URL or a null view returns false, leaving the load to the WebView.
        if(StringUtils.isEmpty(url) ) return false;
        if(view != null)
        {
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            if(web.handleTaobaoUrl(url))                          //在特定的应用中以这种方式打开
                return true;
            if(scheme != null)
            {
                if(scheme.contains("wangtalk"))//阿里旺旺协议，如果本机未安装则转到下载网页
                {
                    // A version code of zero or more counts as the app being installed.
                    if(StringUtils.getVersionCode(web.getBaseContext(), "com.alibaba.mobileim") >= 0)
                        StringUtils.openUrl(web.getBaseContext(), url);
                    else view.loadUrl("http://wangxin.taobao.com/download/android.php");
                    return true;
                }
                if(!scheme.contains("http")) //不是http协议（如sinaweibo）则转到应用的界面去
                {
                    StringUtils.openUrl(web.getBaseContext(), url);
                    return true;
                }
            }
            // Reached for schemes containing http, such as https, and for URLs with no scheme.
            return super.shouldOverrideUrlLoading(view, url);
        } else
        {
            return false;
        }
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
    {
        //连接不上时显示提示信息
        super.onReceivedError(view, errorCode, description, failingUrl);
        web.postEmptyMessage(1);
    }

    @Override
    public final void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
    {
        //ssl连接错误，取消连接
        if(handler != null) handler.cancel();
    }
}
