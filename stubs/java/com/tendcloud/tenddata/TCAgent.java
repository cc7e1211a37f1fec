/* Stand-in for the TalkingData analytics SDK (no registry serves it): records the calls. */
package com.tendcloud.tenddata;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class TCAgent {
    /** Event ids in the order they were sent, so a test can see them. */
    public static final List<String> events = new ArrayList<String>();

    public static void init(Context context) {
    }

    public static void setReportUncaughtExceptions(boolean report) {
    }

    /**
     * Only records the id, while the TalkingData SDK reports it to its service.
     */
    public static void onEvent(Context context, String eventId) {
        synchronized (events) {
            events.add(eventId);
        }
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }
}
