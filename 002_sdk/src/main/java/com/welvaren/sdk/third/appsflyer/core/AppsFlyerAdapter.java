/*
 * Contract for one adapter per SDK version: init2 sets up the library with the dev key, start2
 * starts tracking, and trackEvent sends one named event.
 */
package com.welvaren.sdk.third.appsflyer.core;

import android.content.Context;

import java.util.Map;

public abstract class AppsFlyerAdapter {

    protected abstract void start2(Context context);
    
    protected abstract void init2(Context context, String devKey);

    protected abstract void trackEvent(Context context, String actionEvent, Map<String, Object> paras);

}
