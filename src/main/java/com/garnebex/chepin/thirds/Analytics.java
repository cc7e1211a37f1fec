/*
 * Forwards app and activity lifecycle events to two analytics SDKs, TCAgent and StatService. Every
 * method does nothing unless both the AppConfig singleton's isUseUmeng flag and the local enabled
 * flag are true. initInApp initialises TCAgent; the other methods report activity creation,
 * resume, pause and named events.
 */
package com.garnebex.chepin.thirds;

import android.app.Activity;
import android.content.Context;

import com.tencent.stat.StatService;
import com.tendcloud.tenddata.TCAgent;
import com.garnebex.chepin.storage.AppConfig;

public final class Analytics {
    /**
     * No code here assigns enabled, so at present only the AppConfig flag decides whether anything
     * is reported.
     */
    private static boolean enabled = true;

    public static void initInApp(Context context) {
        if (AppConfig.getInstance().isUseUmeng && enabled) {
            TCAgent.init(context);
        }
    }

    public static void initInActivity(Activity activity) {
        if (AppConfig.getInstance().isUseUmeng && enabled) {
            // Each activity creation sends a custom "onCreate" StatService event and turns on
            // TCAgent's uncaught exception reporting.
            StatService.trackCustomEvent(activity, "onCreate", "");
            TCAgent.setReportUncaughtExceptions(true);
        }
    }

    public static void trackEvent(Context context, String eventId) {
        if (AppConfig.getInstance().isUseUmeng && enabled) {
            TCAgent.onEvent(context, eventId);
        }
    }

    public static void onResume(Activity activity) {
        if (AppConfig.getInstance().isUseUmeng && enabled) {
            TCAgent.onResume(activity);
            StatService.onResume(activity);
        }
    }

    public static void onPause(Activity activity) {
        if (AppConfig.getInstance().isUseUmeng && enabled) {
            TCAgent.onPause(activity);
            StatService.onPause(activity);
        }
    }
}
