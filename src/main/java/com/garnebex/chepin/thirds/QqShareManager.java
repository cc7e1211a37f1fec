/*
 * Shares content to QQ and Qzone through the Tencent SDK and reports each outcome to a
 * caller-supplied Handler as a status code. It sends 52 on cancel or when a share cannot start, 53
 * on completion and 54 on error. A static QQAuth and token store are shared by all instances and
 * restored once from the com_tencent_qq preferences. shareToQQ sends from a new thread through
 * ShareRunnable. shareToQzone posts a story at once when a session exists; otherwise it saves its
 * arguments, starts an OEM login through QqLoginListener and lets RetryShareRunnable replay the
 * share. release drops the activity and handler, so later callbacks send nothing.
 */
package com.garnebex.chepin.thirds;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;

import com.tencent.connect.auth.QQAuth;
import com.tencent.connect.share.QQShare;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.garnebex.chepin.ShareOptions;
import com.garnebex.chepin.util.StringUtils;

import org.json.JSONObject;

public final class QqShareManager implements ShareOptions {
    private final static String APP_ID = "YOUR_QQ_APP_ID";

    /**
     * Process-wide instance, created once by initQQAuth. clearAuth resets it to null, so the next
     * share creates it again and reloads the saved token.
     */
    public static QQAuth qqAuth;
    /**
     * Overwritten by QqLoginListener after a login. It is null before initQQAuth runs and after
     * clearAuth.
     */
    static TencentPrefs.TokenInfo tokenStore = null;

    private Tencent tencent;

    /**
     * These five fields hold the arguments of a Qzone share that is waiting for login;
     * RetryShareRunnable reads them back.
     */
    String title;
    String description;
    String summary;
    String shareUrl;
    String picsUrl;

    /**
     * Target for status codes. release sets it to null, after which sendStatus does nothing.
     */
    Handler handler = null;
    Activity activity = null;
    /**
     * True while a Qzone share waits for login. The login listener clears it on completion, error
     * or cancel.
     */
    boolean pendingLogin = false;
    private int shareFlags = 0;
    QQShare qqShare = null;

    /**
     * Base login listener. onComplete casts the reply to JSONObject and hands it to
     * handleResponse, which does nothing here but is overridden by QqLoginListener. Error and
     * cancel clear pendingLogin, so a later completion will not replay a share.
     */
    public class LoginListener implements IUiListener {
        @Override
        public void onComplete(Object response) {
            // A null reply passes the cast and reaches handleResponse as null.
            handleResponse((JSONObject) response);
        }

        protected void handleResponse(JSONObject response) {
        }

        @Override
        public void onError(UiError e) {
            pendingLogin = false;
        }

        @Override
        public void onCancel() {
            pendingLogin = false;
        }
    }

    public QqShareManager(Activity activity, Handler handler) {
        this.activity = activity;
        this.handler = handler;
    }

    /**
     * The body runs only on the first call after start-up or after clearAuth. It builds a fresh
     * TokenInfo and fills it from preferences, using empty strings where nothing was saved.
     */
    public static void initQQAuth(Context context) {
        if (qqAuth == null) {
            qqAuth = QQAuth.createInstance(APP_ID, context);
            tokenStore = new TencentPrefs.TokenInfo();
            TencentPrefs.TokenInfo info = tokenStore;
            // restore the saved token
            if (info != null && context != null) {
                SharedPreferences prefs = context.getSharedPreferences("com_tencent_qq", Context.MODE_APPEND);
                info.token = prefs.getString("token", "");
                info.expiresTime = prefs.getString("expiresTime", "");
                info.openId = prefs.getString("openid", "");
            }
            // The saved token, its expiry and the openid go to QQAuth only when
            // StringUtils.isEmpty reports the token as non-empty, meaning an earlier login stored
            // one.
            if (!StringUtils.isEmpty(tokenStore.token)) {
                qqAuth.setAccessToken(tokenStore.token, tokenStore.expiresTime);
                qqAuth.setOpenId(context, tokenStore.openId);
            }
        }
    }

    /**
     * Creates this instance's Tencent object once; later calls reuse it.
     */
    private void initTencent(Context context) {
        if (this.tencent == null) {
            this.tencent = Tencent.createInstance(APP_ID, context);
        }
    }

    /**
     * Clears the references to the activity, handler and QQShare. A running ShareRunnable then
     * reports 52 to no one, and shareToQzone returns early.
     */
    public final void release() {
        this.handler = null;
        this.activity = null;
        this.qqShare = null;
    }

    /**
     * Forces the next initQQAuth to rebuild QQAuth and reload the token from preferences. It
     * leaves the saved preferences in place; TencentPrefs.clearTencentQQ wipes those.
     */
    public static void clearAuth() {
        qqAuth = null;
        tokenStore = null;
    }

    public final void shareToQQ(String title, String summary, String shareUrl, String picUrl) {
        // Precondition: activity is set, meaning release has not been called.
        Context appcontext = this.activity.getApplicationContext();
        initQQAuth(appcontext);
        initTencent(appcontext);
        // Built once per instance, using the token object held by the shared QQAuth at that
        // moment.
        if (this.qqShare == null) {
            this.qqShare = new QQShare(this.activity, qqAuth.getQQToken());
        }
        final Bundle params = new Bundle();
        params.putString(QQShare.SHARE_TO_QQ_TITLE, title);
        params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, shareUrl);
        params.putString(QQShare.SHARE_TO_QQ_SUMMARY, summary);
        params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, picUrl);
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
        // shareFlags stays 0 in this class, so no extra share options are requested.
        params.putInt(QQShare.SHARE_TO_QQ_EXT_INT, this.shareFlags);

        // ShareRunnable checks activity and qqShare again on the new thread, because release may
        // run in between, and sends 52 if either is gone.
        Thread thread = new Thread(new ShareRunnable(this, params));
        thread.start();
    }

    public final void shareToQzone(String title,
                                   String description,
                                   String summary,
                                   String shareUrl,
                                   String picUrl) {
        if (this.activity == null) {
            // 停止
            sendStatus(52);
            return;
        }
        Context context = this.activity.getApplicationContext();
        initQQAuth(context);
        initTencent(context);
        // A valid Tencent session that has an openid posts the story straight away, and
        // ShareListener turns its outcome into a status code.
        if (this.tencent.isSessionValid() && this.tencent.getOpenId() != null) {
            final Bundle params = new Bundle();
            params.putString("title", title);
            params.putString("description", description);
            params.putString("pics", picUrl);
            params.putString("summary", summary);
            params.putString("shareurl", shareUrl);
            params.putString("act", "进入应用");
            this.tencent.story(this.activity, params, new ShareListener(this.activity));
        } else {
            // Saved so that RetryShareRunnable can replay this call with the same arguments once
            // the OEM login finishes.
            this.title = title;
            this.description = description;
            this.summary = summary;
            this.shareUrl = shareUrl;
            this.picsUrl = picUrl;
            Context appcontext = this.activity.getApplicationContext();
            // Both init calls create objects only on first use, so repeating them here rebuilds
            // nothing.
            initQQAuth(appcontext);
            initTencent(appcontext);
            // 未登录时先用OEM登录
            if (!qqAuth.isSessionValid()) {
                QqLoginListener listener = new QqLoginListener(this, appcontext);
                this.tencent.loginWithOEM(this.activity, "all", listener, APP_ID, APP_ID, "xxxx");
            }
            this.pendingLogin = true;
        }
    }

    /**
     * Maps the outcome of a Qzone story to statuses 53, 54 and 52. Nothing here sets done, so
     * every callback sends its status.
     */
    public final class ShareListener implements IUiListener {

        private Context context;
        private boolean done;

        public ShareListener(Context ctx) {
            context = ctx;
        }

        @Override
        public final void onComplete(Object response) {
            if (!this.done) {
                sendStatus(53);
            }
        }

        @Override
        public final void onError(UiError e) {
            if (!this.done) {
                sendStatus(54);
            }
        }

        @Override
        public final void onCancel() {
            if (!this.done) {
                sendStatus(52);
            }
        }

        public final void setContext(Context context) {
            this.context = context;
        }
    }

    /**
     * Sends an empty message whose what field is the status code. It does nothing once handler is
     * null, for example after release.
     */
    void sendStatus(int statusCode) {
        if (handler != null) handler.sendEmptyMessage(statusCode);
    }

    /**
     * True only if the mobile QQ package is installed with a version above 4.0, compared by major
     * and minor number.
     */
    public static boolean isQqInstalled(Activity activity) {
        return checkQqVersion(activity);
    }

    private static boolean checkQqVersion(Activity activity) {
        final String INSTALL_QQ = "com.tencent.mobileqq";
        PackageManager manager = activity.getPackageManager();
        PackageInfo pinfo = null;
        try {
            pinfo = manager.getPackageInfo(INSTALL_QQ, 0);
        } catch (PackageManager.NameNotFoundException e) {
            pinfo = null;
        }
        if (pinfo != null) {
            String version = pinfo.versionName;
            try {
                // For example, "5.2.1" gives major 5 and passes, "4.0.3" gives 4 and 0 and fails,
                // and "4.1" passes.
                String[] versions = version.split("\\.");
                int majorVersion = Integer.parseInt(versions[0]);
                int minorVersion = Integer.parseInt(versions[1]);
                if (majorVersion > 4 || (majorVersion == 4 && minorVersion > 0)) {
                    return true;
                }
            } catch (Exception ex) {
                return false;
            }
        } else {
            return false;
        }
        return false;
    }
}
