/* Stand-in for the Alibaba/Taobao trade and login SDK (no registry serves it): only the members the app calls. */
package com.alibaba.sdk.android.callback;

import android.content.Intent;

public class CallbackContext {
    /** Accepts an activity result meant for the SDK; true when it was one of its pages. */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return data != null && data.getBooleanExtra("alisdk", false);
    }
}
