/*
 * Trade callback for the promotions page; it reacts to neither payment success nor failure.
 */
package com.garnebex.chepin.thirds;

import com.alibaba.sdk.android.trade.callback.TradeProcessCallback;
import com.alibaba.sdk.android.trade.model.TradeResult;

final class PromotionsCallback implements TradeProcessCallback {
    @Override
    public final void onPaySuccess(TradeResult tradeResult) {
    }

    @Override
    public final void onFailure(int code, String msg) {
    }
}
