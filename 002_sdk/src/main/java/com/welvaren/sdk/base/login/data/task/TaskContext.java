/*
 * One shared static context; each init replaces it, so the last caller wins.
 */
package com.welvaren.sdk.base.login.data.task;

import android.content.Context;

/** The context the SDK's login data and screens use; set by the SDK's views and after the pay config loads. */
public class TaskContext {

    public static Context context;

    public static void init(Context ctx) {
        context = ctx;
    }
}
