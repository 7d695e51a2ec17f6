package com.welvaren.sdk.third.appsflyer.core.impl;

import android.app.Activity;
import android.content.Context;

import com.appsflyer.AppsFlyerLib;
import com.welvaren.sdk.third.appsflyer.core.AppsFlyerAdapter;
import com.welvaren.utils.SsjjLog;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * Drives a 5.x AppsFlyer SDK. init2 registers an AppsFlyerVersion5Listener, sets the minimum gap
 * between sessions, initialises with the Activity's Application and then starts tracking. Unlike
 * the version 4 adapter, init2 has no catch, so a non-Activity context throws ClassCastException
 * to AppsFlyerManager.init.
 */
public class AppsFlyerVersion5Adapter extends AppsFlyerAdapter {



    @Override
    protected void start2(Context context) {

    	try {
			Class apps = Class.forName("com.appsflyer.AppsFlyerLib");
			Object obj = AppsFlyerLib.getInstance();
			// In 5.x, startTracking is looked up with a Context parameter, not Application. The
			// call passes the context directly.
			Method startTracking = apps.getMethod("startTracking", Context.class);
			startTracking.invoke(obj, context);
			SsjjLog.debug("AppsFlyerVersion5", "AF call startTracking method");
		} catch (Exception e) {
			SsjjLog.error("AppsFlyerVersion5", "AF call startTracking method failed");
		}
    }

    @Override
    protected void init2(Context context, String devKey) {
    	SsjjLog.debug("AppsFlyerVersion5", "init");
    	AppsFlyerVersion5Listener listener = new AppsFlyerVersion5Listener(this, context);
    	AppsFlyerLib.getInstance().setMinTimeBetweenSessions(180);//两次会话之间至少间隔3分钟
    	AppsFlyerLib.getInstance().init(devKey, listener, ((Activity)context).getApplication());
		// Tracking starts only after init has registered the listener.
		start2(context);
		SsjjLog.debug("AppsFlyerVersion5", "init end");
    }

    @Override
    protected void trackEvent(Context context, String actionEvent, Map<String, Object> paras) {
        try {
			Class apps = Class.forName("com.appsflyer.AppsFlyerLib");
		    Object obj = AppsFlyerLib.getInstance();
			// trackEvent has the same reflective lookup as in 4.x. Any failure is caught and
			// logged.
			Method trackEvent = apps.getMethod("trackEvent", Context.class, String.class, Map.class);
			trackEvent.invoke(obj, context, actionEvent, paras);
			SsjjLog.debug("AppsFlyerVersion5", "AF call trackEvent method，eventName = " + actionEvent);
		} catch (Exception e) {
			SsjjLog.error("AppsFlyerVersion5", "AF call trackEvent method failed");
		}
    }
}
