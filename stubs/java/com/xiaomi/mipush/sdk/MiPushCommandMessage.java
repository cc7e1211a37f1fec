/* Stand-in for the Xiaomi push SDK (no registry serves it): only the members the app calls. */
package com.xiaomi.mipush.sdk;

import java.util.List;

public class MiPushCommandMessage {
    String command;
    List<String> arguments;

    public String getCommand() {
        return command;
    }

    public List<String> getCommandArguments() {
        return arguments;
    }

    @Override
    public String toString() {
        return "MiPushCommandMessage{command=" + command + ", arguments=" + arguments + "}";
    }
}
