/*
 * MiPush broadcast receiver whose message callbacks act on nothing outside themselves. The
 * callbacks for notification arrival, command results and registration results each build a local
 * description string from the message. A nested Handler subclass holds a Context and ignores every
 * message it receives.
 */
package com.garnebex.chepin.thirds;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

public class PushSdkReceiver extends PushMessageReceiver {
    private long lastPushId = -1;

    @Override
    public void onReceivePassThroughMessage(final Context context, final MiPushMessage message) {
    }

    @Override
    public void onNotificationMessageClicked(final Context context, final MiPushMessage message) {
    }

    @Override
    public void onNotificationMessageArrived(final Context context, MiPushMessage message) {

        String log = "onNotificationMessageArrived is called. " + message.toString();
    }

    @Override
    public void onCommandResult(final Context context, MiPushCommandMessage message) {
        String log = "onCommandResult is called. " + message.toString();
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // Covers a null or short argument list. With exactly one argument, cmdArg1 gets it and
        // cmdArg2 stays null; with none, both stay null.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
    }

    @Override
    public void onReceiveRegisterResult(final Context context, final MiPushCommandMessage message) {
        String log = "onReceiveRegisterResult is called. " + message.toString();
    }

    public static final class PushHandler extends Handler {
        private Context context;

        public PushHandler(Context context) {
            this.context = context;
        }

        @Override
        public final void handleMessage(Message msg) {
        }
    }
}
