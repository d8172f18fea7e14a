/*
 * Wraps android.util.Log: debug lines are written only while the public debugEnabled flag is true,
 * errors always, optionally with a Throwable whose stack trace is logged.
 */
package com.cysarel.util;

import android.util.Log;

public class Logger {
    public static boolean debugEnabled = false;

    public static void debug(String tag, String message) {
        if (debugEnabled) {
            Log.d(tag, message);
        }
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }

    public static void errorWithCause(String tag, String message, Throwable cause) {
        Log.e(tag, message, cause);
    }
}
