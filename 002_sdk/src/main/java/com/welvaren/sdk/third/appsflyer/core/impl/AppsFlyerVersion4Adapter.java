/*
 * Drives a 4.x AppsFlyer SDK. startTracking(Application) and trackEvent(Context, String, Map) are
 * found by name through reflection at run time. Each method catches Exception, so a missing method
 * or a wrong argument is logged and not thrown. The conversion listener is a dynamic proxy: each
 * call on the listener interface goes to AppsFlyerEventProxy's invocation handler.
 */
package com.welvaren.sdk.third.appsflyer.core.impl;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.welvaren.sdk.event.AppsFlyerEventProxy;
import com.welvaren.sdk.event.WelvarenMediaAppsflyer;
import com.welvaren.sdk.third.appsflyer.core.AppsFlyerAdapter;
import com.welvaren.utils.SsjjLog;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Map;

public class AppsFlyerVersion4Adapter extends AppsFlyerAdapter {

    @Override
    protected void start2(Context context) {
    	try {
			Class apps = Class.forName("com.appsflyer.AppsFlyerLib");
			Object obj = AppsFlyerLib.getInstance();
			Method startTracking = apps.getMethod("startTracking", Application.class);
			// The context must be an Activity. Any other context fails the cast; the catch logs
			// this and tracking does not start.
			startTracking.invoke(obj, ((Activity)context).getApplication());
			SsjjLog.debug("AppsFlyerVersion4", "AF call startTracking method");
		} catch (Exception e) {
			SsjjLog.error("AppsFlyerVersion4", "AF call startTracking method failed");
		}
    }
	
	@Override
	protected void init2(Context context, String devKey) {
		try {
			AppsFlyerEventProxy eventProxy = new AppsFlyerEventProxy(context);
	        Class listenerClass = Class.forName("com.appsflyer.AppsFlyerConversionListener");
	        // The proxy implements only the conversion listener interface that was loaded by name.
	        AppsFlyerConversionListener proxy = (AppsFlyerConversionListener) Proxy.newProxyInstance(WelvarenMediaAppsflyer.class.getClassLoader(), new Class[]{listenerClass}, eventProxy);

	        AppsFlyerLib.getInstance().init(devKey, proxy, ((Activity)context).getApplication());
			// Tracking starts only after init with the proxy has succeeded. If init throws,
			// including on a non-Activity context, the catch skips start2.
			start2(context);
		} catch (Exception e) {
			Log.i("AppsFlyerVersion4", "appsFlyer init exception");
		}
    }
	
    @Override
    protected void trackEvent(Context context, String actionEvent, Map<String, Object> paras) {
        try {
			Class apps = Class.forName("com.appsflyer.AppsFlyerLib");
			Object obj = AppsFlyerLib.getInstance();
			// trackEvent is found by its exact signature. If the lookup fails, the event is only
			// logged as failed.
			Method trackEvent = apps.getMethod("trackEvent", Context.class, String.class, Map.class);
			trackEvent.invoke(obj, context, actionEvent, paras);
			SsjjLog.debug("AppsFlyerVersion4", "AF call trackEvent method，eventName = " + actionEvent);
		} catch (Exception e) {
			SsjjLog.error("AppsFlyerVersion4", "AF call trackEvent method failed");
		}
    }
}
