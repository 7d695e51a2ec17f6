/*
 * Writes each event as one line to the Android log under the tag EventLogger; nothing is stored or
 * sent.
 */
package com.welvaren.sdk;

import android.content.Context;
import android.util.Log;

public class EventLogger {

    public static final String TAG = "EventLogger";

    /** Writes one event line to the log: code, name and extra. */
    public static void log(Context ctx, String code, String name, String extra) {
        Log.i(TAG, code + " " + name + " " + extra);
    }
}
