/*
 * Process-wide static slots that every request reads for the same device facts. They stay null or
 * zero until they are filled, so any reader must allow for both. Being static, they outlive any
 * single screen or request and are shared by every thread.
 */
package com.garnebex.chepin.model;

/**
 * Identifiers and device facts sent with every request; AppManager.fillReportParams fills them.
 */
public final class DeviceInfo {
    public static String uid = null;
    public static String uniqid = null;
    public static String osVersion = null;
    public static String phoneModel = null;
    public static int screenWidth = 0;
    public static int screenHeight = 0;
    public static String netType = null;
    public static String operator = null;
    public static String channel = null;
}
