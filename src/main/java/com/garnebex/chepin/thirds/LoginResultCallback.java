/*
 * Passes a successful trade SDK login on to a Handler as message 105, carrying the user's avatar
 * URL; failures are ignored.
 */
package com.garnebex.chepin.thirds;

import android.os.Handler;
import android.os.Message;

import com.alibaba.sdk.android.login.callback.LoginCallback;
import com.alibaba.sdk.android.session.model.Session;

/**
 * 登录成功后的处理
 */
final class LoginResultCallback implements LoginCallback {
    final Handler handler;

    LoginResultCallback(Handler handler) {
        this.handler = handler;
    }

    @Override
    public final void onSuccess(Session session) {
        // The handler may be null, in which case the login result is dropped and nothing else
        // happens.
        if (handler != null) {
            Message message = new Message();
            message.what = 105;
            message.obj = session.getUser().avatarUrl;
            handler.sendMessage(message);
        }
    }

    @Override
    public final void onFailure(int code, String msg) {
    }
}
