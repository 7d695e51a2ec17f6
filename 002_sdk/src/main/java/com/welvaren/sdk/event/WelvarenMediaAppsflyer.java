/*
 * Holds one instance, created eagerly, that sends the open_game and install events through
 * AppsFlyerHelper, each with a fresh empty map. AppsFlyerEventProxy calls them in that order after
 * conversion data arrives.
 */
package com.welvaren.sdk.event;

import android.content.Context;

import com.welvaren.sdk.third.appsflyer.AppsFlyerHelper;

import java.util.HashMap;

/**
 * The game's open and install events sent to AppsFlyer.
 */
public class WelvarenMediaAppsflyer {
    private static final WelvarenMediaAppsflyer instance = new WelvarenMediaAppsflyer();

    public static WelvarenMediaAppsflyer getInstance() {
        return instance;
    }

    public void openGameEvent(Context context) {
        AppsFlyerHelper.trackEvent(context, "open_game", new HashMap<String, Object>());
    }

    public void installAFEvent(Context context) {
        AppsFlyerHelper.trackEvent(context, "install", new HashMap<String, Object>());
    }
}
