/*
 * Holds one instance, created eagerly, that sends the install_preserve event through
 * AppsFlyerHelper with a new empty value map on each call.
 */
package com.welvaren.sdk.event;

import android.content.Context;

import com.welvaren.sdk.third.appsflyer.AppsFlyerHelper;

import java.util.HashMap;

/**
 * Events for the ad media; AppsFlyer is the one medium this SDK holds.
 */
public class WelvarenMedia {
    private static final WelvarenMedia instance = new WelvarenMedia();

    public static WelvarenMedia getInstance() {
        return instance;
    }

    public void trackInstallPreserve(Context context) {
        AppsFlyerHelper.trackEvent(context, "install_preserve", new HashMap<String, Object>());
    }
}
