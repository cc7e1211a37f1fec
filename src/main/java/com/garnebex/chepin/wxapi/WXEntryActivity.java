/*
 * Shares a web page to the WX client and reports the outcome. launch or launchToCircle store the
 * content, mode and result Handler in static fields and start this activity; onCreate then starts
 * a WxShareTask, and the IWXAPI delivers the reply to onResp. When onResume finds pendingFinish
 * set, it sends message 57 to the Handler with arg1 1 or 0 from lastResultOk and finishes.
 */
package com.garnebex.chepin.wxapi;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.Toast;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.garnebex.chepin.AtBase;
import com.garnebex.chepin.R;
import com.garnebex.chepin.ShareOptions;

/**
 * 微信客户端回调activity
 */
public class WXEntryActivity extends AtBase implements IWXAPIEventHandler, ShareOptions { 
	/**
	 * Static share content read by WxShareTask; onDestroy clears the title, description and page
	 * URL.
	 */
	static String shareTitle = null;
	static String shareDescription = null;
	static String shareImageUrl = null;
	static String shareWebpageUrl = null;
	private static Bitmap thumbnail = null;
	static boolean circleMode = false;
	
	static boolean lastResultOk = false;
	/**
	 * Set to 2 by launch, which makes onCreate start the share task; any other value starts no
	 * share.
	 */
	private static int launchMode = 1;
	private static Handler resultHandler = null;
	
	/**
	 * Set once a share was sent or refused; onResume then reports the result and closes the
	 * screen.
	 */
	boolean pendingFinish = false;
	
	static String buildTransaction(final String type) {
		// Example: type "img" at time 12345 gives "img12345"; a null type gives only "12345".
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		pendingFinish = false;
		
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		api.registerApp("YOUR_WX_APP_ID");
		
		Intent intent = getIntent();
		// Only an intent without the app-package extra begins a share; intents that carry it just
		// go to handleIntent below.
		String pkg = intent.getStringExtra("_mmessage_appPackage");
		intent.getStringExtra("_wxapi_baseresp_transaction");
		if(pkg == null) {
			int apiVer = api.getWXAppSupportAPI();
			// When circle mode is requested and the supported API is below 0x21020001, a toast is
			// shown and no share starts; onResume reports the failed share and closes the screen.
			if(circleMode && apiVer < 0x21020001) {
				// Not support for circle mode!
				Toast.makeText(this, R.string.si_wx_not_support_circle, Toast.LENGTH_LONG).show();
				pendingFinish = true;
			}
			else {
				switch(launchMode) {
					case 2:
						new WxShareTask(this).execute();
						break;
					default:
						break;
				}
			}
		}
		
		api.handleIntent(intent, this);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		setIntent(intent);
        handleIntent(getIntent());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if(api != null) {
			api.unregisterApp();
			api = null;
		}
		
		shareTitle = null;
		shareDescription = null;
		shareWebpageUrl = null;
		thumbnail = null;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		if(pendingFinish) {
			pendingFinish = false;
			
			int ok = WXEntryActivity.lastResultOk ? 1 : 0;
			
			// The handler is dropped after sending, so each launch reports its result at most
			// once.
			if(resultHandler != null) {
				Message msg = new Message();
				msg.what = 57;
				msg.arg1 = ok;
				resultHandler.sendMessage(msg);
				resultHandler = null;
			}
			
			finish();
		}
	}


	public static void launch(Context context,
			String title, String desc, String imageUrl, String webpageUrl,
			Handler handler) {
		
		launchMode = 2;
		
        circleMode = false;
		shareTitle = title;
		shareDescription = desc;
		shareImageUrl = imageUrl;
		shareWebpageUrl = webpageUrl;
		resultHandler = handler;
		lastResultOk = false;
		
		Intent intent = new Intent(context, WXEntryActivity.class);
		context.startActivity(intent);
	}
	
	public static void launchToCircle(Context context,
			String title, String desc, String imageUrl, String webpageUrl,
			Handler handler) {
		
		// launch sets circleMode to false, so it is set to true after that call.
		launch(context, title, desc, imageUrl, webpageUrl, handler);
		circleMode = true;
	}
	
	// IWXAPIEventHandler implementation
	IWXAPI api = null;
	
	public void handleIntent(Intent intent) {
		if(this.api != null)
			api.handleIntent(intent, this);
	}
	
	@Override
	public void onReq(BaseReq req) {
		// 微信发送请求到第三方应用时，会回调到该方法 
		req.getType();
	}
	
	@Override
	public void onResp(BaseResp resp) {
		// errCode 0 counts as success; the screen closes on any reply.
		lastResultOk = (resp.errCode == 0);
		finish();
	}
}
