/*
 * Static entry points that pass init and event tracking to the AppsFlyerManager singleton, read
 * the AppsFlyer UID and report whether the SDK is version 4.
 */
package com.welvaren.sdk.third.appsflyer;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;
import com.welvaren.sdk.third.appsflyer.core.AppsFlyerManager;

import java.util.Map;

public class AppsFlyerHelper {

	public static void init(Context context, String devKey) {
		AppsFlyerManager.getInstance().init(context, devKey);
	}

    /**
     * Reads the UID straight from AppsFlyerLib without going through the adapter, so it does not
     * wait for init.
     */
    public static String getAppsFlyerUID(Context context) {
        return AppsFlyerLib.getInstance().getAppsFlyerUID(context);
    }
	
	public static void trackEvent(Context context, String actionEvent, Map<String, Object> paras){
    	AppsFlyerManager.getInstance().trackEvent(context, actionEvent, paras);
    }

    public static boolean isVersion4() {
        return AppsFlyerManager.getInstance().isVersion4();
    }
 

}
