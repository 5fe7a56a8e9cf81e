/*
 * Static log helpers that send every message to android.util.Log under the tag "GGeeSdk": d logs
 * at debug level, v at verbose level and e at error level.
 */
package com.norratro.utils.android;

import android.util.Log;

/**
 * Log wrapper of the SDK: every line goes to the Android log under one tag.
 */
public class RuntimeLog {
    private static final String TAG = "GGeeSdk";

    public static void d(String message) {
        Log.d(TAG, message);
    }

    public static void v(String message) {
        Log.v(TAG, message);
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }

    public static void e(String message, Throwable t) {
        Log.e(TAG, message, t);
    }
}
