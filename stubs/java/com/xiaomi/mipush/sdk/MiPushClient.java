/* Stand-in for the Xiaomi push SDK (no registry serves it): only the members the app calls. */
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {
    /**
     * Does nothing here, so no registration result arrives, while Xiaomi's SDK registers and
     * reports the result to the app's PushMessageReceiver.
     */
    public static void registerPush(Context context, String appId, String appKey) {
    }

    public static void resumePush(Context context, String category) {
    }

    public static void pausePush(Context context, String category) {
    }
}
