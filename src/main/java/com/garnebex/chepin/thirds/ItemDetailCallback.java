/*
 * Trade callback for item detail pages. It does nothing on payment success.
 */
package com.garnebex.chepin.thirds;

import android.app.Activity;
import android.widget.Toast;

import com.alibaba.sdk.android.ResultCode;
import com.alibaba.sdk.android.trade.callback.TradeProcessCallback;
import com.alibaba.sdk.android.trade.model.TradeResult;

final class ItemDetailCallback implements TradeProcessCallback {

    final Activity activity;

    ItemDetailCallback(Activity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPaySuccess(TradeResult tradeResult) {
    }

    @Override
    public final void onFailure(int code, String msg) {
        // Only the order-query exception code raises a toast; every other failure code passes
        // silently.
        if (code == ResultCode.QUERY_ORDER_RESULT_EXCEPTION.code) {
            // Message means "failed to confirm the trade order".
            Toast.makeText(activity, "确认交易订单失败",
                    Toast.LENGTH_SHORT).show();
        }
    }
}
