/*
 * True only for an existing regular file; a null path or a folder gives false.
 */
package com.prinobex.lib.util;

import java.io.File;

public final class FileUtils {
    public static boolean exists(String path) {
        return path != null && new File(path).isFile();
    }
}
