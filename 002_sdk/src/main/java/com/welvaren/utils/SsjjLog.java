/*
 * Wraps android.util.Log at debug, info and error level. The one-argument forms use the tag
 * WelvarenSDK, and String.valueOf logs a null message as the text "null".
 */
package com.welvaren.utils;

import android.util.Log;

public class SsjjLog {

    private static final String TAG = "WelvarenSDK";

    public static void debug(String msg) {
        debug(TAG, msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void info(String msg) {
        info(TAG, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void error(String msg) {
        error(TAG, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
