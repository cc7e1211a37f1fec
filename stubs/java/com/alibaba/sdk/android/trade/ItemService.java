/* Stand-in for the Alibaba/Taobao trade and login SDK (no registry serves it): only the members the app calls. */
package com.alibaba.sdk.android.trade;

import android.app.Activity;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.trade.callback.TradeProcessCallback;
import com.alibaba.sdk.android.trade.model.TaokeParams;
import com.taobao.tae.sdk.webview.TaeWebViewUiSettings;

import java.util.Map;

public class ItemService {
    /** Records the item page asked for; no Taobao page can be shown here. */
    public void showTaokeItemDetailByItemId(Activity activity, TradeProcessCallback callback,
            TaeWebViewUiSettings settings, long itemId, int itemType, Map<String, String> exParams,
            TaokeParams taokeParams) {
        AlibabaSDK.calls.add("item:" + itemId);
    }
}
