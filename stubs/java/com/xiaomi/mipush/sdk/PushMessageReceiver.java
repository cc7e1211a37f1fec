/* Stand-in for the Xiaomi push SDK (no registry serves it): only the members the app calls. */
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Turns a push broadcast into the matching callback. Extras: "type" (message, clicked, arrived,
 * command, register), "content", "command", "arguments" (string list).
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String type = intent.getStringExtra("type");
        MiPushMessage message = new MiPushMessage();
        message.content = intent.getStringExtra("content");
        MiPushCommandMessage command = new MiPushCommandMessage();
        command.command = intent.getStringExtra("command");
        command.arguments = intent.getStringArrayListExtra("arguments");
        if ("clicked".equals(type)) {
            onNotificationMessageClicked(context, message);
        } else if ("arrived".equals(type)) {
            onNotificationMessageArrived(context, message);
        } else if ("command".equals(type)) {
            onCommandResult(context, command);
        } else if ("register".equals(type)) {
            onReceiveRegisterResult(context, command);
        } else {
            onReceivePassThroughMessage(context, message);
        }
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }
}
