/* Stand-in for the WeChat SDK (no registry serves it): only the members the app calls. */
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {
    public String title;
    public String description;
    public byte[] thumbData;

    /**
     * The object is dropped here, while WeChat's class keeps it as the message's media object.
     */
    public WXMediaMessage(WXWebpageObject object) {
    }
}
