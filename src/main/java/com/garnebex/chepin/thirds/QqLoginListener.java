/*
 * Completes a QQ OEM login started by QqShareManager.shareToQzone. It copies access_token,
 * expires_in and openid from the JSON reply into the shared static tokenStore and saves them to
 * the com_tencent_qq preferences. It then sends message 55 to the owner's handler. If a Qzone
 * share was waiting on the login, it posts a retry of that share 200 ms later.
 */
package com.garnebex.chepin.thirds;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;

import org.json.JSONObject;

final class QqLoginListener extends QqShareManager.LoginListener {
    final QqShareManager owner;
    final Context context;

    QqLoginListener(QqShareManager owner, Context context) {
        // The qualified super call is needed because LoginListener is an inner class of
        // QqShareManager; the inherited onError and onCancel then clear that owner's pendingLogin.
        owner.super();
        this.owner = owner;
        this.context = context;
    }

    @Override
    protected final void handleResponse(JSONObject response) {
        if (response != null) {
            // tokenStore is null after QqShareManager.clearAuth. In that case the whole reply is
            // ignored, including the handler message and any retry.
            if (QqShareManager.tokenStore != null) {
                TencentPrefs.TokenInfo info = QqShareManager.tokenStore;
                info.token = response.optString("access_token");
                info.expiresTime = response.optString("expires_in");
                info.openId = response.optString("openid");
                if (info != null && context != null) {
                    SharedPreferences.Editor editor = context.getSharedPreferences("com_tencent_qq", Context.MODE_APPEND).edit();
                    editor.putString("token", info.token);
                    editor.putString("expiresTime", info.expiresTime);
                    editor.putString("openid", info.openId);
                    editor.commit();
                }
                if (owner.handler != null) {
                    Message msg = new Message();
                    // arg1 carries the reply's ret value, or -1 when the key is absent.
                    msg.arg1 = response.optInt("ret", -1);
                    msg.obj = response.optString("openid");
                    msg.what = 55;
                    owner.handler.sendMessage(msg);
                }
                if (owner.pendingLogin) {
                    // The flag is cleared before the retry is posted, so this listener schedules
                    // at most one replay. If the replayed share still finds no valid session, it
                    // starts another login and sets the flag again.
                    owner.pendingLogin = false;
                    if (owner.handler != null) {
                        owner.handler.postDelayed(new RetryShareRunnable(this), 200);
                    }
                }
            }
        }
    }
}
