/*
 * Trade-process callback that ignores both payment success and failure; TaobaoHelper passes it
 * when showing the order list tabs.
 */
package com.garnebex.chepin.thirds;

import com.alibaba.sdk.android.trade.callback.TradeProcessCallback;
import com.alibaba.sdk.android.trade.model.TradeResult;

final class BlankTradeCallback implements TradeProcessCallback {
    @Override
    public final void onPaySuccess(TradeResult tradeResult) {
    }

    @Override
    public final void onFailure(int code, String msg) {
    }
}
