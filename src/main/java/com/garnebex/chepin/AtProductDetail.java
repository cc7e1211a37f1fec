/*
 * Shows a product page in a WebView. onCreate takes the current product from the application,
 * configures and loads its URL, and sends a click-tracking request. onPageDone injects two
 * optional script strings once a page finishes, and overrideTaobaoUrl decides whether a URL is
 * handed to an installed external client. A pop-up menu and a notice bar are closed by outside
 * touches, the back key or their buttons, and closing the notice is saved to AppConfig. onClick
 * also handles navigation, sharing, help and toggling the product's favorite flag.
 */
package com.garnebex.chepin;

import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.garnebex.chepin.api.ApiUrls;
import com.garnebex.chepin.api.JsonApi;
import com.garnebex.chepin.api.NetRequest;
import com.garnebex.chepin.storage.AppConfig;
import com.garnebex.chepin.response.ActionResponse;
import com.garnebex.chepin.model.ProductEntry;
import com.garnebex.chepin.thirds.Analytics;
import com.garnebex.chepin.thirds.ShareConfig;
import com.garnebex.chepin.util.StringUtils;

public class AtProductDetail extends AtBase implements View.OnClickListener {

	/**
	 * Read from the launching intent's NAME_INJECT_JS extra, while injectJsExtra comes from the
	 * product's extra field. Each is run as a javascript: URL.
	 */
	String injectJs;
	String injectJsExtra;

	private LinearLayout errorLayout;
	private LinearLayout noticeLayout;
	private final int stateActive = 1;
	private final int stateInactive = 0;
	private final int stateDefault = stateActive;
	WebView webView = null;
	ProgressBar progressBar = null;
	private RelativeLayout webRoot = null;
	boolean taobaoEnabled = false;
	/**
	 * Set on the first host match in overrideTaobaoUrl. From then on that method returns false for
	 * every URL.
	 */
	boolean redirectedToTaobao = false;// taobao or tmall
	boolean ready = false;
	private String currentUrl = null;
	private LinearLayout menuLayout = null;
	private CheckBox likeCheckBox = null;
	private ProductEntry goodsInfo = null;

	/**
	 * Runs injectJs and then injectJsExtra. Empty scripts are skipped, and nothing runs if the
	 * WebView was never set up.
	 */
	void injectScripts() {
		if (webView != null) {
			if (!StringUtils.isEmpty(injectJs)) {
				webView.loadUrl("javascript: " + injectJs);
			}
			if (!StringUtils.isEmpty(injectJsExtra)) {
				webView.loadUrl("javascript: " + injectJsExtra);
			}
		}
	}

	/**
	 * A page finished loading: scripts may be injected from now on.
	 */
	void onPageDone() {
		ready = true;
		injectScripts();
	}

	/**
	 * Returns true only for the scheme branch. For example, a scheme containing "taobao" with
	 * client version 90 is opened externally, and with version 50 the WebView loads taoDoAddr if
	 * it is set; both return true. The host branch opens the app but still returns false.
	 */
	boolean overrideTaobaoUrl(String url) {
		boolean handled = false;
		if (taobaoEnabled && !redirectedToTaobao && !StringUtils.isEmpty(url)) {
			Uri uri = Uri.parse(url);
			String host = uri.getHost();
			String scheme = uri.getScheme();
			if (!StringUtils.isEmpty(host) && !StringUtils.isEmpty(scheme)) {
				// Taobao client installed with version code 83 or newer
				boolean clientReady = StringUtils.getVersionCode(getBaseContext(), "com.taobao.taobao") >= 83;
				if (scheme.contains("taobao")) {
					if (clientReady) {
						StringUtils.openUrl(getBaseContext(), url);
					} else if (webView != null && !StringUtils.isEmpty(AppConfig.getInstance().taoDoAddr)) {
						webView.loadUrl(AppConfig.getInstance().taoDoAddr);
					}
					// This is set even when nothing was opened, that is, when the version is too
					// low and taoDoAddr is empty.
					handled = true;
				} else if (clientReady && (host.contains("a.m.tmall.com") || host.contains("a.m.taobao.com")
						|| host.contains("shop.m.taobao.com") || host.contains("h5.m.taobao.com")
						|| host.contains("item.taobao.com") || host.contains("item.tmall.com")
						|| host.contains("detail.tmall.com"))) {
					// The flag is set before opening, so only the first matching host is
					// redirected.
					redirectedToTaobao = true;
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
		case 1: {
			// Message 1 shows the error layout. The refresh button hides it again.
			errorLayout.setVisibility(View.VISIBLE);
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.at_goods_item);
		JkjApp app = ((JkjApp) this.getApplication());
		// If the product is null, or its URL is empty or not a network URL, only the layout is
		// set. webView, menuLayout and the other view fields then stay null.
		goodsInfo = app.getCurProductDetail();
		if(null != this.goodsInfo) {
			this.currentUrl = goodsInfo.url;
			if(StringUtils.isEmpty(this.currentUrl) || !URLUtil.isNetworkUrl(currentUrl)) return;
			progressBar = (ProgressBar) findViewById(R.id.progBar_goods_item_loading);
			webRoot = (RelativeLayout) findViewById(R.id.layout_webview_root);
			noticeLayout = (LinearLayout) findViewById(R.id.llay_goods_item_notice);
			webView = (WebView) findViewById(R.id.webview_goods_item_content);
			likeCheckBox = (CheckBox) findViewById(R.id.chkb_goods_item_like);
			menuLayout = (LinearLayout) findViewById(R.id.llay_goods_item_list_menu);
			errorLayout = (LinearLayout) findViewById(R.id.llay_goods_item_error);
			bindClick(R.id.llay_goods_item_help,this);
			bindClick(R.id.llay_goods_item_like, this);
			bindClick(R.id.imgView_share, this);
			bindClick(R.id.imgView_web_home, this);
			bindClick(R.id.imgView_web_back, this);
			bindClick(R.id.imgView_web_forward, this);
			bindClick(R.id.imgView_goods_item_more, this);
			bindClick(R.id.imgView_refresh, this);
			bindClick(R.id.imgView_goods_item_notice_close, this);
			webView.setDownloadListener(new WebDownloadListener(getApplicationContext()));
			injectJs = getIntent().getStringExtra("NAME_INJECT_JS");
			ShareConfig shareCfg = ShareConfig.getInstance();
			// Starts from the share configuration and is forced off below whenever the product URL
			// lacks "taobao".
			taobaoEnabled = shareCfg.callTaobaoClient;
			AppConfig config = AppConfig.getInstance();
			if (config.goodsIsShowNotice) {
				noticeLayout.setVisibility(View.VISIBLE);
			}
			injectJsExtra = goodsInfo.extra;
			if(!currentUrl.contains("taobao")) {
				taobaoEnabled = false;
			}
			String url = this.currentUrl;
			WebSettings webSettings = webView.getSettings();
			// Enables storage, caching, zoom and JavaScript, and disables saving passwords and
			// form data.
			webSettings.setDatabaseEnabled(true);
			webSettings.setDomStorageEnabled(true);
			webSettings.setAppCacheEnabled(true);
			webSettings.setLoadWithOverviewMode(true);
			webSettings.setUseWideViewPort(true);
			webSettings.setSupportZoom(true);
			webSettings.setSavePassword(false);
			webSettings.setSaveFormData(false);
			webSettings.setJavaScriptEnabled(true);
			// The page client and chrome client receive this activity.
			webView.setWebViewClient(new PageViewClient(this));
			webView.setWebChromeClient(new WebChromeHandler(this));
			webView.loadUrl(url);
			AtShare.autoSaveClickTime(this);
			String pid = String.valueOf(goodsInfo.pid);
			// Sends a click-tracking request built from the product's pid, with this activity
			// passed as the request's callback target.
			NetRequest req = new NetRequest(
					4,
					JsonApi.buildTjClick("p10010", pid),
					this, 0, 0, 0, 0);
			AppManager.ReqData(req);
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only a DOWN touch outside the open menu's visible rectangle is consumed. It hides the
		// menu and does not reach the views beneath.
		if (menuLayout != null
				&& ev.getAction() == MotionEvent.ACTION_DOWN
				&& menuLayout.getVisibility() == View.VISIBLE) {
			int x = (int) ev.getX();
			int y = (int) ev.getY();
			Rect rect = new Rect();
			menuLayout.getGlobalVisibleRect(rect);
			// a touch outside the open menu closes it
			if (!rect.contains(x, y)) {
				menuLayout.setVisibility(View.GONE);
				return true;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onBackPressed() {
		// Back closes the menu first, then the notice (saving that it is hidden), and only then
		// leaves the screen.
		if (menuLayout != null && menuLayout.getVisibility() == View.VISIBLE) {
			menuLayout.setVisibility(View.GONE);
		} else if (noticeLayout != null && noticeLayout.getVisibility() == View.VISIBLE) {
			noticeLayout.setVisibility(View.GONE);
			AppConfig config = AppConfig.getInstance();
			config.goodsIsShowNotice = false;
			AppConfig.save(getBaseContext());
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The WebView is removed from webRoot and then destroyed. This runs only if onCreate got
		// as far as creating it.
		if (webView != null) {
			webView.stopLoading();
			webView.freeMemory();
			webView.clearView();
			webView.destroyDrawingCache();
			webView.setFocusable(true);
			webView.clearHistory();
			webRoot.removeView(webView);
			webView.removeAllViews();
			webView.destroy();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgView_share: {
			Analytics.trackEvent(this.getBaseContext(), "event_id_share_detail");
			Intent itShare = new Intent(this.getBaseContext(), AtShare.class);
			startActivityWithAnim(itShare);
			break;
		}
		case R.id.imgView_refresh: {
			errorLayout.setVisibility(View.GONE);
			if (null != webView) {
				webView.reload();
			}
			break;
		}
		case R.id.imgView_web_home: {
			// Calls the base onBackPressed, which skips this class's menu and notice handling.
			super.onBackPressed();
			break;
		}
		case R.id.imgView_web_back: {
			if (webView != null && webView.canGoBack()) {
				webView.goBack();
			}
			break;
		}
		case R.id.imgView_web_forward: {
			if (webView != null && webView.canGoForward()) {
				webView.goForward();
			}
			break;
		}
		case R.id.imgView_goods_item_more: {
			// Syncs the check box with the stored favorite flag before the menu is shown.
			likeCheckBox.setChecked(goodsInfo.favorite);
			menuLayout.setVisibility(View.VISIBLE);
			break;
		}
		case R.id.imgView_goods_item_notice_close: {
			noticeLayout.setVisibility(View.GONE);
			AppConfig config = AppConfig.getInstance();
			config.goodsIsShowNotice = false;
			AppConfig.save(getBaseContext());
			break;
		}
		case R.id.llay_goods_item_help:
		{
			Intent itWeb = new Intent(this.getBaseContext(),AtWeb.class);
			String helpUrl = ApiUrls.getHelpUrl();
			itWeb.putExtra("NAME_WEBURL", helpUrl);
			itWeb.putExtra("NAME_HIDE_HELP", true);
			startActivity(itWeb);
			menuLayout.setVisibility(View.GONE);
			break;
		}
		case R.id.llay_goods_item_like: {
			// Flips the local flag and shows a toast. It then sends 1 for like or 0 for unlike,
			// with the product, through JkjService.
			boolean newFlag = !goodsInfo.favorite;
			goodsInfo.favorite = newFlag;
			int toastId = newFlag ? R.string.si_like_success
					: R.string.si_unlike_success;
			Toast.makeText(getBaseContext(), toastId, Toast.LENGTH_SHORT)
					.show();
			JkjService.sendUpdateMessage(goodsInfo.pid,
					newFlag ? 1 : 0, goodsInfo);
			likeCheckBox.setChecked(newFlag);
			menuLayout.setVisibility(View.GONE);
			break;
		}
		}
	}
	@Override
	public void onNetClickTotal(ActionResponse resp) {
		if(isFinishing()) return;
		return;
	}
}
