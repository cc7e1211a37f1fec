/*
 * Defines the in-memory holder for a QQ login token, and clears the com_tencent_qq preferences
 * that QqShareManager and QqLoginListener write that token into.
 */
package com.garnebex.chepin.thirds;

import android.content.Context;
import android.content.SharedPreferences;

public final class TencentPrefs {

    public static final class TokenInfo {
        public String token;        // access_token
        public String expiresTime;  // expires_in
        public String openId;       // openid
    }

    public static void clearTencentQQ(Context context) {
        if (context != null) {
            SharedPreferences.Editor sharedEditor = context.getSharedPreferences("com_tencent_qq", Context.MODE_APPEND).edit();
            // Removes every key in that preferences file, not only the three token entries. commit
            // writes synchronously.
            sharedEditor.clear();
            sharedEditor.commit();
        }
    }
}
