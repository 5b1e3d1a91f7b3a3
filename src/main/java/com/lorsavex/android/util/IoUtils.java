/*
 * Small helpers that absorb failures so cleanup code need not handle them.
 */
package com.lorsavex.android.util;

import java.io.Closeable;
import java.io.File;

/**
 * Stream and file helpers that never throw.
 */
public class IoUtils {

    /**
     * Closes the closeable, ignoring null and any exception.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns true if the file at path was deleted; a null path deletes nothing.
     */
    public static boolean deleteFile(String path) {
        // A missing or undeletable file gives false rather than an exception.
        return path != null && new File(path).delete();
    }
}
