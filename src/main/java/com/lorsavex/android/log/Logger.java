/*
 * Static wrappers over android.util.Log. The message methods log at debug level under the caller's
 * tag, and every throwable method ends in logError.
 */
package com.lorsavex.android.log;

import android.util.Log;

/**
 * Writes messages and errors to the Android log.
 */
public class Logger {

    private static final String TAG = "Logger";

    /**
     * Same as d.
     */
    public static void log(String tag, String message) {
        d(tag, message);
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    /**
     * Logs the throwable with its stack trace at error level.
     */
    public static void logError(Throwable throwable) {
        // throwable must not be null, since getMessage is called on it; a null message is logged
        // as the text null.
        Log.e(TAG, String.valueOf(throwable.getMessage()), throwable);
    }

    /**
     * Same as logError.
     */
    public static void log(Throwable throwable) {
        logError(throwable);
    }

    /**
     * Same as logError.
     */
    public static void logException(Throwable throwable) {
        logError(throwable);
    }

    /**
     * Same as logError.
     */
    public static void e(Throwable throwable) {
        logError(throwable);
    }
}
