/* Stand-in for the Alibaba/Taobao trade and login SDK (no registry serves it): only the members the app calls. */
package com.taobao.tae.sdk.webview;

public class TaeWebViewUiSettings {
}
