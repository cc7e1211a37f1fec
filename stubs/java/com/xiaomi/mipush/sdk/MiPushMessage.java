/* Stand-in for the Xiaomi push SDK (no registry serves it): only the members the app calls. */
package com.xiaomi.mipush.sdk;

public class MiPushMessage {
    public String content;

    @Override
    public String toString() {
        return "MiPushMessage{content=" + content + "}";
    }
}
