/* Stand-in for the Alibaba/Taobao trade and login SDK (no registry serves it): only the members the app calls. */
package com.alibaba.sdk.android.login;

import android.app.Activity;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.login.callback.LoginCallback;
import com.alibaba.sdk.android.login.callback.LogoutCallback;
import com.alibaba.sdk.android.session.model.Session;

public class LoginService {
    private final Session session = new Session();

    public Session getSession() {
        return session;
    }

    /** Logs in at once (no account screen here) and hands the session to the callback. */
    public void showLogin(Activity activity, LoginCallback callback) {
        AlibabaSDK.calls.add("login");
        session.login();
        callback.onSuccess(session);
    }

    public void logout(Activity activity, LogoutCallback callback) {
        AlibabaSDK.calls.add("logout");
        session.logout();
        callback.onSuccess();
    }
}
