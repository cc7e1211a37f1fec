/*
 * Static entry points into the trade SDK: start-up, item detail pages, order list tabs, the
 * promotions page, login, logout and the login check. initInApp sets the default taoke pid and
 * starts asynchronous SDK initialisation, and InitCallback shows any failure as a toast. The other
 * methods look up services from AlibabaSDK, so they rely on that start-up having run. Each UI call
 * passes a callback class from this package that decides how its result is reported.
 */
package com.garnebex.chepin.thirds;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.login.LoginService;
import com.alibaba.sdk.android.session.model.Session;
import com.alibaba.sdk.android.trade.ItemService;
import com.alibaba.sdk.android.trade.TradeConfigs;
import com.alibaba.sdk.android.trade.TradeService;
import com.alibaba.sdk.android.trade.model.TaokeParams;
import com.alibaba.sdk.android.trade.page.MyOrdersPage;
import com.taobao.tae.sdk.webview.TaeWebViewUiSettings;

public final class TaobaoHelper {

    public static void initInApp(Context context) {
        TradeConfigs.defaultTaokePid = "YOUR_TAOKE_PID";
        AlibabaSDK.asyncInit(context, new InitCallback(context));
    }

    public static void showItemDetail(long itemId, Activity activity) {
        // Ids below 1 are ignored, as is a missing ItemService; in both cases nothing opens and no
        // callback fires.
        if (itemId >= 1) {
            ItemService itemService = AlibabaSDK.getService(ItemService.class);
            if (itemService != null) {
                TaeWebViewUiSettings taeWebViewUiSettings = new TaeWebViewUiSettings();
                TaokeParams taokeParams = new TaokeParams();
                taokeParams.pid = "YOUR_TAOKE_PID";
                // unionId is the literal text "null", not a null reference.
                taokeParams.unionId = "null";
                itemService.showTaokeItemDetailByItemId(activity,  // context
                        new ItemDetailCallback(activity),          // callback
                        taeWebViewUiSettings,
                        itemId,                                    // itemid
                        1,
                        null,
                        taokeParams);
            }
        }
    }

    /**
     * Opens the order list on the given tab index. Each public show method below passes one fixed
     * index from 0 to 4; showWaitSend, for example, passes 2.
     */
    private static void showOrdersPage(Activity activity, int page) {
        TradeService tradeService = AlibabaSDK.getService(TradeService.class);
        tradeService.show(new MyOrdersPage(page, true), null, activity,
                null, new BlankTradeCallback());
    }

    public static void showAllOrderPage(Activity activity) {
        showOrdersPage(activity, 0);
    }

    public static void showWaitPay(Activity activity) {
        showOrdersPage(activity, 1);
    }

    public static void showWaitSend(Activity activity) {
        showOrdersPage(activity, 2);
    }

    public static void showWaitReceive(Activity activity) {
        showOrdersPage(activity, 3);
    }

    public static void showWaitReview(Activity activity) {
        showOrdersPage(activity, 4);
    }

    /**
     * Opens the same order list as showAllOrderPage, tab 0, but passes PromotionsCallback instead
     * of BlankTradeCallback.
     */
    public static void showPromotionsPage(Activity activity) {
        TradeService tradeService = AlibabaSDK.getService(TradeService.class);
        tradeService.show(new MyOrdersPage(0, true), null, activity,
                null, new PromotionsCallback());
    }

    /**
     * False when the SDK has no session or when the session reports that no one is logged in.
     */
    public static boolean isLoggedIn() {
        LoginService loginService = AlibabaSDK.getService(LoginService.class);
        Session session = loginService.getSession();
        return (session != null) && session.isLogin();
    }

    /**
     * On success, LoginResultCallback sends message 105 with the avatar URL to handler, which may
     * be null.
     */
    public static void showLogin(Activity activity, Handler handler) {
        LoginService loginService = AlibabaSDK.getService(LoginService.class);
        loginService.showLogin(activity, new LoginResultCallback(handler));
    }

    /**
     * LogoutResultCallback ignores the result, so callers learn nothing about failures.
     */
    public static void logout(Activity activity) {
        LoginService loginService = AlibabaSDK.getService(LoginService.class);
        loginService.logout(activity, new LogoutResultCallback());
    }
}
