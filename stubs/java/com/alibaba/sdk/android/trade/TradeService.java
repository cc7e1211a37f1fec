/* Stand-in for the Alibaba/Taobao trade and login SDK (no registry serves it): only the members the app calls. */
package com.alibaba.sdk.android.trade;

import android.app.Activity;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.trade.callback.TradeProcessCallback;
import com.alibaba.sdk.android.trade.model.TaokeParams;
import com.alibaba.sdk.android.trade.page.MyOrdersPage;

import java.util.Map;

public class TradeService {
    /** Records the order tab asked for. */
    public void show(MyOrdersPage page, TaokeParams taokeParams, Activity activity, Map<String, String> exParams,
            TradeProcessCallback callback) {
        AlibabaSDK.calls.add("orders:" + page.status);
    }
}
