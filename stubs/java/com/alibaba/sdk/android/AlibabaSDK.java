/* Stand-in for the Alibaba/Taobao trade and login SDK (no registry serves it): only the members the app calls. */
package com.alibaba.sdk.android;

import android.content.Context;

import com.alibaba.sdk.android.callback.InitResultCallback;
import com.alibaba.sdk.android.login.LoginService;
import com.alibaba.sdk.android.trade.ItemService;
import com.alibaba.sdk.android.trade.TradeService;

import java.util.ArrayList;
import java.util.List;

public class AlibabaSDK {
    /** Pages the app asked for, e.g. "item:123" or "orders:2", so a test can see them. */
    public static final List<String> calls = new ArrayList<String>();
    private static final LoginService loginService = new LoginService();
    private static final ItemService itemService = new ItemService();
    private static final TradeService tradeService = new TradeService();
    private static boolean initialized = false;

    /**
     * Calls onSuccess at once on the caller's thread and never calls onFailure, while the Alibaba
     * SDK initialises in the background and reports later.
     */
    public static void asyncInit(Context context, InitResultCallback callback) {
        initialized = true;
        callback.onSuccess();
    }

    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> type) {
        if (!initialized) return null;
        if (type == LoginService.class) return (T) loginService;
        if (type == ItemService.class) return (T) itemService;
        if (type == TradeService.class) return (T) tradeService;
        return null;
    }
}
