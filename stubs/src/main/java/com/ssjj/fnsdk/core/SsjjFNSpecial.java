// Stand-in for the FN SDK's special-function entry: records each invoke in SsjjFNSDK.calls.
package com.ssjj.fnsdk.core;

import android.app.Activity;

public class SsjjFNSpecial {

    private static SsjjFNSpecial instance;

    public static synchronized SsjjFNSpecial getInstance() {
        if (instance == null) {
            instance = new SsjjFNSpecial();
        }
        return instance;
    }

    public void invoke(Activity activity, String func, SsjjFNParams params, SsjjFNListener listener) {
        SsjjFNSDK.record("invoke " + func + " " + params);
    }
}
