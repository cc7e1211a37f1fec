/*
 * A background task that builds a web-page share request from WXEntryActivity's static fields and
 * sends it through the activity's IWXAPI. It downloads the share image, scales it to a 150 by 150
 * thumbnail, and after the send sets pendingFinish and lastResultOk so the activity's onResume
 * reports success and closes.
 */
package com.garnebex.chepin.wxapi;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.garnebex.chepin.util.StringUtils;

import java.io.InputStream;
import java.net.URL;

final class WxShareTask extends AsyncTask<Void, Void, Void> {
	
	final WXEntryActivity activity;

	WxShareTask(WXEntryActivity parent) {
		this.activity = parent;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
        return shareWebpage();
	}

	private Void shareWebpage() {
		// With no API there is nothing to send, so the screen is closed at once.
		if (activity.api == null) {
			activity.finish();
			return null;
		}

		try {
			
	        // 初始化一个WXWebpageObject, 填写url
	        WXWebpageObject webpage = new WXWebpageObject();
	        webpage.webpageUrl = WXEntryActivity.shareWebpageUrl;
	
	        // 用WXWebpageObject对象初始化一个WXMediaMessage对象
	        WXMediaMessage msg = new WXMediaMessage(webpage);
	        InputStream in = new URL(WXEntryActivity.shareImageUrl).openStream();
	        Bitmap bmp = BitmapFactory.decodeStream(in);
	        in.close();
	        // Both bitmaps are recycled only after thumbData holds the thumbnail bytes.
	        Bitmap bmpThumbnail = Bitmap.createScaledBitmap(bmp, 150, 150, true);
	        msg.thumbData = StringUtils.bitmapToBytes(bmpThumbnail);
	        bmp.recycle();
	        bmpThumbnail.recycle();
	        
	        msg.title = WXEntryActivity.shareTitle;
	        msg.description = WXEntryActivity.shareDescription;
	        
	        // 构造一个Req
	        SendMessageToWX.Req req = new SendMessageToWX.Req();
	        req.transaction = WXEntryActivity.buildTransaction("img");
	        req.message = msg;
	        // circleMode picks the timeline scene, otherwise a chat session.
	        req.scene = WXEntryActivity.circleMode ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
	        
	        //调用api接口发送数据到微信
	        activity.api.sendReq(req);
	        
	        activity.pendingFinish = true;
	        WXEntryActivity.lastResultOk = true;
	        
		} catch (Exception e) { 
			e.printStackTrace();
		}
		
		return null;
	}
}
