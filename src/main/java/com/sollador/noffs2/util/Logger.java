package com.sollador.noffs2.util;

import android.util.Log;

/**
 * Writes to the Android log.
 */
public class Logger {

    private static final String TAG = "noffs2";

    /**
     * Logs an error with its stack trace under the caller's tag.
     */
    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }

    /**
     * Logs under the app's own tag.
     */
    public static void w(String msg) {
        Log.w(TAG, msg);
    }

    /**
     * Logs under the caller's tag rather than the app's.
     */
    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }
}
