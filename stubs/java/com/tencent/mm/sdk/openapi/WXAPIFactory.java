/* Stand-in for the WeChat SDK (no registry serves it): only the members the app calls. */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

import java.util.ArrayList;
import java.util.List;

public class WXAPIFactory {
    /** Requests sent to WeChat, so a test can see them. */
    public static final List<BaseReq> sent = new ArrayList<BaseReq>();
    /** The API level the stand-in client reports: timeline sharing is supported (a test may set an older one). */
    public static int supportedApi = 0x21020001;

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            private boolean registered = false;

            @Override
            public boolean registerApp(String id) {
                registered = true;
                return true;
            }

            @Override
            public void unregisterApp() {
                registered = false;
            }

            @Override
            public int getWXAppSupportAPI() {
                // Returns supportedApi whether or not WeChat is installed, while the real API
                // reads the installed WeChat's level.
                return supportedApi;
            }

            /** A WeChat callback intent carries its result as _wxapi_baseresp_errcode. */
            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra("_wxapi_baseresp_errcode")) return false;
                BaseResp resp = new BaseResp();
                resp.errCode = intent.getIntExtra("_wxapi_baseresp_errcode", -1);
                handler.onResp(resp);
                return true;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                if (!registered) return false;
                synchronized (sent) {
                    sent.add(req);
                }
                return true;
            }
        };
    }
}
