/*
 * Receives every call on a java.lang.reflect.Proxy built with this handler, logs the method name
 * and arguments, and acts only on onConversionDataSuccess. That call sends the open_game, install
 * and install_preserve events in that order. It then copies the conversion map's af_siteid into
 * SdkConfig for the same context. Every call returns null.
 */
package com.welvaren.sdk.event;

import android.content.Context;

import com.welvaren.sdk.base.config.SdkConfig;
import com.welvaren.utils.SsjjLog;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Map;

/**
 * Handles the conversion listener calls for the version 4 adapter, as the version 5 and 6
 * listeners do.
 */
public class AppsFlyerEventProxy implements InvocationHandler {
    private final Context context;

    public AppsFlyerEventProxy(Context context) {
        this.context = context;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) {
        // Arrays.toString prints "null" for a call without arguments.
        SsjjLog.debug("AppsFlyerEventProxy", method.getName() + " " + Arrays.toString(args));
        if ("onConversionDataSuccess".equals(method.getName())) {
            WelvarenMediaAppsflyer.getInstance().openGameEvent(context);
            WelvarenMediaAppsflyer.getInstance().installAFEvent(context);
            WelvarenMedia.getInstance().trackInstallPreserve(context);
            // Expects the first argument to be the conversion Map; a missing or non-String
            // af_siteid leaves the stored value unchanged.
            Object siteId = ((Map<?, ?>) args[0]).get("af_siteid");
            if (siteId instanceof String) {
                SdkConfig.getInstance(context).afSiteId = (String) siteId;
            }
        }
        return null;
    }
}
