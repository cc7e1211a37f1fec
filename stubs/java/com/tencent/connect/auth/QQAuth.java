/* Stand-in for the Tencent QQ SDK (no registry serves it): only the members the app calls. */
package com.tencent.connect.auth;

import android.content.Context;

public class QQAuth {
    /** The token every QQ entry point of this process shares. */
    public static class QQToken {
        public String token;
        public String openId;
    }

    public static final QQToken session = new QQToken();

    public static QQAuth createInstance(String appId, Context context) {
        return new QQAuth();
    }

    /**
     * expiresIn is ignored here, while the QQ SDK uses it to expire the session.
     */
    public void setAccessToken(String token, String expiresIn) {
        session.token = token;
    }

    public void setOpenId(Context context, String openId) {
        session.openId = openId;
    }

    public boolean isSessionValid() {
        return session.token != null && session.token.length() > 0;
    }

    public QQToken getQQToken() {
        return session;
    }
}
