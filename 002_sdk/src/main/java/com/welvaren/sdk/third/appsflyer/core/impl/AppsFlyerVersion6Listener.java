package com.welvaren.sdk.third.appsflyer.core.impl;

import android.content.Context;

import com.appsflyer.AppsFlyerConversionListener;
import com.welvaren.sdk.base.config.SdkConfig;
import com.welvaren.sdk.event.WelvarenMedia;
import com.welvaren.sdk.event.WelvarenMediaAppsflyer;
import com.welvaren.utils.SsjjLog;

import java.util.Map;

/**
 * Handles the conversion and attribution callbacks of the 6.x SDK in the same way as the 5.x
 * listener. When conversion data arrives, it fires the open-game, install and install-preserve
 * events, logs each attribute and stores af_siteid in SdkConfig. The other callbacks only log.
 */
class AppsFlyerVersion6Listener implements AppsFlyerConversionListener {
	final AppsFlyerVersion6Adapter adapter;
	final Context context;
	AppsFlyerVersion6Listener(AppsFlyerVersion6Adapter adapter, Context context) {
		this.adapter = adapter;
		this.context = context;
	}

	@Override
	public void onConversionDataSuccess(Map<String, Object> conversionData) {
		// These three events fire on every successful conversion callback, before any attribute is
		// examined.
		WelvarenMediaAppsflyer.getInstance().openGameEvent(context);
		WelvarenMediaAppsflyer.getInstance().installAFEvent(context);
		WelvarenMedia.getInstance().trackInstallPreserve(context);

		for (String attrName : conversionData.keySet()) {
			SsjjLog.debug("AppsFlyerVersion6", "attribute: " + attrName + " = " + conversionData.get(attrName));
			// The check does not depend on attrName, so each pass stores the same value. An empty
			// map, or a missing or non-String af_siteid, leaves afSiteId unchanged.
			if(conversionData.get("af_siteid") instanceof String) {
				SdkConfig.getInstance(context).afSiteId = (String) conversionData.get("af_siteid");
			}
		}
	}

	@Override
	public void onConversionDataFail(String errorMessage) {
		SsjjLog.debug("AppsFlyerVersion6", "error getting conversion data: " + errorMessage);
	}

	@Override
	public void onAppOpenAttribution(Map<String, String> conversionData) {
		// The attribution data is only logged, never stored.
		for (String attrName : conversionData.keySet()) {
			SsjjLog.debug("AppsFlyerVersion6", "attribute: " + attrName + " = " + conversionData.get(attrName));
		}

	}

	@Override
	public void onAttributionFailure(String errorMessage) {
		SsjjLog.debug("AppsFlyerVersion6", "error onAttributionFailure : " + errorMessage);
	}

}
