/* Stand-in for the Tencent QQ SDK (no registry serves it): only the members the app calls. */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQAuth;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Tencent {
    /** Qzone story bundles handed over, so a test can see them. */
    public static final List<Bundle> stories = new ArrayList<Bundle>();
    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    /**
     * Checks only that a token is set and ignores expiry, while the QQ SDK also requires an
     * unexpired token.
     */
    public boolean isSessionValid() {
        return QQAuth.session.token != null;
    }

    public String getOpenId() {
        return QQAuth.session.openId;
    }

    /** Posts the story at once and reports completion. */
    public void story(Activity activity, Bundle params, IUiListener listener) {
        stories.add(params);
        listener.onComplete(new JSONObject());
    }

    /**
     * Logs in without a QQ client: a new token and openid come back, later on the main thread, as
     * after the SDK's login screen.
     */
    public void loginWithOEM(Activity activity, String scope, IUiListener listener, String registerChannel,
            String installChannel, String businessId) {
        JSONObject response = new JSONObject();
        try {
            response.put("ret", 0);
            response.put("access_token", UUID.randomUUID().toString().replace("-", ""));
            response.put("expires_in", "7776000");
            response.put("openid", Integer.toHexString((appId + scope).hashCode())
                    + Long.toHexString(System.nanoTime()));
        } catch (JSONException e) {
        }
        QQAuth.session.token = response.optString("access_token");
        QQAuth.session.openId = response.optString("openid");
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(response));
    }
}
