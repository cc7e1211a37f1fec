/*
 * Holds one app row as public fields that whoever reads the row fills in directly; nothing here
 * checks or derives a value.
 */
package com.garnebex.chepin.model;

/**
 * One recommended app: a row of the database's apps table.
 */
public final class AppItem {
    public long appId;
    public String pkgName;
    public String name;
    public int versionCode;
    public String iconUrl;
    public String apkUrl;
}
