/* Stand-in for the Tencent MTA analytics SDK (no registry serves it): only the members the app calls. */
package com.tencent.stat;

import android.content.Context;

public class StatService {
    /**
     * Empty here, while MTA reports this event.
     */
    public static void trackCustomEvent(Context context, String event, String... args) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
