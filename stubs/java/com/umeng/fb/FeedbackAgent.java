/* Stand-in for the Umeng feedback SDK (no registry serves it): records the calls. */
package com.umeng.fb;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class FeedbackAgent {
    public static final List<String> calls = new ArrayList<String>();

    public FeedbackAgent(Context context) {
    }

    public void sync() {
        calls.add("sync");
    }

    /**
     * Records only, while Umeng shows its feedback screen.
     */
    public void startFeedbackActivity() {
        calls.add("startFeedbackActivity");
    }
}
