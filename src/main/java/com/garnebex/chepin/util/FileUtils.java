/*
 * Folder helpers for the cache and download folders; both accept a null path and then do nothing.
 */
package com.garnebex.chepin.util;

import java.io.File;

public final class FileUtils {
    /** Creates the folder and its parents when missing. */
    public static boolean ensureDir(String path) {
        if (path == null) return false;
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    /** Deletes everything inside the folder; the folder itself stays. */
    public static void DeleteFolderFile(String path) {
        if (path == null) return;
        File[] files = new File(path).listFiles();
        // listFiles gives null when the path is not a folder or cannot be listed, so the method
        // stops there.
        if (files == null) return;
        for (File f : files) {
            if (f.isDirectory()) {
                // A subfolder is emptied first so that the delete just below can remove it;
                // File.delete does not remove a folder that still has entries.
                DeleteFolderFile(f.getAbsolutePath());
            }
            f.delete();
        }
    }
}
