package com.welvaren.sdk.third.appsflyer.core.impl;

import android.app.Activity;
import android.content.Context;

import com.appsflyer.AppsFlyerLib;
import com.welvaren.sdk.third.appsflyer.core.AppsFlyerAdapter;
import com.welvaren.utils.SsjjLog;

import java.util.Map;

/**
 * Drives a 6.x AppsFlyer SDK. It calls start and logEvent directly without reflection or a catch,
 * so their exceptions reach the caller. init2 uses the same sequence as the 5.x adapter, with
 * AppsFlyerVersion6Listener.
 */
public class AppsFlyerVersion6Adapter extends AppsFlyerAdapter {

	@Override
	protected void start2(Context context) {
    	AppsFlyerLib.getInstance().start(context);
    	SsjjLog.debug("AppsFlyerVersion6", "AF call start method");
    }
	
	@Override
	protected void init2(Context context, String devKey) {
		SsjjLog.debug("AppsFlyerVersion6", "init");
    	AppsFlyerVersion6Listener listener = new AppsFlyerVersion6Listener(this, context);
    	AppsFlyerLib.getInstance().setMinTimeBetweenSessions(180);//两次会话之间至少间隔3分钟
    	AppsFlyerLib.getInstance().init(devKey, listener, ((Activity)context).getApplication());
		// start2 runs after init so that tracking begins with the listener registered.
		start2(context);
		SsjjLog.debug("AppsFlyerVersion6", "init end");
    }

    @Override
    protected void trackEvent(Context context, String actionEvent, Map<String, Object> paras) {
        // In 6.x, logEvent takes the role that trackEvent has in the older adapters.
        AppsFlyerLib.getInstance().logEvent(context, actionEvent, paras);
        SsjjLog.debug("AppsFlyerVersion6", "AF call logEvent method，eventName = " + actionEvent);
    }
}
