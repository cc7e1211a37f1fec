/* Stand-in for the Tencent QQ SDK (no registry serves it): only the members the app calls. */
package com.tencent.connect.share;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.connect.auth.QQAuth;
import com.tencent.tauth.IUiListener;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class QQShare {
    public static final String SHARE_TO_QQ_TITLE = "title";
    public static final String SHARE_TO_QQ_TARGET_URL = "targetUrl";
    public static final String SHARE_TO_QQ_SUMMARY = "summary";
    public static final String SHARE_TO_QQ_IMAGE_URL = "imageUrl";
    public static final String SHARE_TO_QQ_KEY_TYPE = "req_type";
    public static final String SHARE_TO_QQ_EXT_INT = "cflag";
    public static final int SHARE_TO_QQ_TYPE_DEFAULT = 1;

    /** Share bundles handed over, so a test can see them. */
    public static final List<Bundle> shares = new ArrayList<Bundle>();

    public QQShare(Activity activity, QQAuth.QQToken token) {
    }

    /** Shares at once and reports completion. */
    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        shares.add(params);
        listener.onComplete(new JSONObject());
    }
}
