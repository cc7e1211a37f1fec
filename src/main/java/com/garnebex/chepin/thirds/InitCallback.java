/*
 * Receives the result of the trade SDK's asynchronous start-up. Success is ignored, and failure
 * shows a short toast.
 */
package com.garnebex.chepin.thirds;

import android.content.Context;
import android.widget.Toast;

import com.alibaba.sdk.android.callback.InitResultCallback;

final class InitCallback implements InitResultCallback {
    final Context context;

    InitCallback(Context cxt) {
        this.context = cxt;
    }

    @Override
    public final void onSuccess() {

    }

    @Override
    public final void onFailure(int errorCode, String message) {
        // Text reads "initialization exception", followed by the error code and message.
        Toast.makeText(context, "初始化异常,code=" + errorCode + ",message=" + message,
                Toast.LENGTH_SHORT).show();
    }
}
