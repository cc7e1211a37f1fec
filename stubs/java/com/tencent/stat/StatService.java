/* Stand-in for the Tencent MTA analytics SDK (no registry serves it): records the calls. */
package com.tencent.stat;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class StatService {
    public static final List<String> calls = new ArrayList<String>();

    public static void trackCustomEvent(Context context, String event, String... args) {
        calls.add("event:" + event);
    }

    public static void onResume(Context context) {
        calls.add("resume:" + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        calls.add("pause:" + context.getClass().getSimpleName());
    }
}
