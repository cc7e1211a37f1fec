/*
 * Loads the native Prinobex library at class load and exposes its static Auth call.
 */
package com.garnebex.chepin.sec;

public class PrinobexSdk {
    static {
        System.loadLibrary("Prinobex");
    }

    public native static String Auth(Object o, String str, String str2);
}
