/*
 * Rebuilds the cache path from the task id, category id and name, then reads the whole file as
 * text. Any missing folder, missing file or read error returns null, so callers treat null as a
 * plain cache miss.
 */
package com.garnebex.chepin.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads back a reply that AppManager.cacheResponse stored under
 * dataCachePath/t_&lt;task&gt;/c_&lt;category&gt;/&lt;name&gt;.
 */
public final class CacheFileHelper {
    public static String readCache(int taskId, int cataId, String name) {
        // Null until StringUtils.initDirs has run; with no cache folder there is nothing to read.
        if (StringUtils.dataCachePath == null) return null;
        File file = new File(StringUtils.dataCachePath + "t_" + taskId + File.separator + "c_" + cataId
                + File.separator + name);
        if (!file.isFile()) return null;
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            // The array is sized from the file's length when it is opened. The loop stops at end
            // of stream or when the array is full, and only the bytes actually read become text.
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            int n;
            while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
                off += n;
            }
            // written with the platform charset by cacheResponse
            return new String(data, 0, off);
        } catch (IOException e) {
            // A failed read counts as a miss, the same as a missing file.
            return null;
        } finally {
            try {
                if (in != null) in.close();
            } catch (IOException e) {
            }
        }
    }
}
