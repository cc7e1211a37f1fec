/*
 * Registers the app with the MiPush client and lets callers pause or resume push delivery.
 * initInApp registers only when the calling process is the app's main process. That process is
 * found by matching the current pid to a running process whose name equals the package name, so
 * code running in any other process of the app skips registration.
 */
package com.garnebex.chepin.thirds;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.os.Process;

import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;

public final class PushManager {
    private static final String APP_ID = "YOUR_MIPUSH_APP_ID";
    private static final String APP_KEY = "YOUR_MIPUSH_APP_KEY";
    private static PushSdkReceiver.PushHandler receiverHandler = null;

    public static void initInApp(Context context) {
        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        List<RunningAppProcessInfo> infos = am.getRunningAppProcesses();
        String mainProcessName = context.getPackageName();
        int myPid = Process.myPid();
        boolean isMainProcess = false;
        for (RunningAppProcessInfo info : infos) {
            // Both the pid and the name must match; a process with the same pid but a suffixed
            // name, such as "pkg:remote", does not count.
            if (info.pid == myPid && mainProcessName.equals(info.processName)) {
                isMainProcess = true;
                break;
            }
        }
        if (isMainProcess) {
            MiPushClient.registerPush(context, APP_ID, APP_KEY);
        }
    }

    public static void resumePush(Context context) {
        // Resumes push with no category given, as pausePush below does when pausing.
        MiPushClient.resumePush(context, null);
    }

    public static void pausePush(Context context) {
        MiPushClient.pausePush(context, null);
    }
}
