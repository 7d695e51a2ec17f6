package com.welvaren.sdk.third.appsflyer.core;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;
import com.welvaren.sdk.third.appsflyer.core.impl.AppsFlyerVersion4Adapter;
import com.welvaren.sdk.third.appsflyer.core.impl.AppsFlyerVersion5Adapter;
import com.welvaren.sdk.third.appsflyer.core.impl.AppsFlyerVersion6Adapter;

import java.util.Map;

/**
 * Chooses an adapter from the AppsFlyer SDK version string during init and then forwards events to
 * it. Events are dropped until init has run with a non-null context.
 */
public class AppsFlyerManager {
    private AppsFlyerAdapter adapter;

    public static AppsFlyerManager getInstance() {
        return AppsFlyerManagerHolder.INSTANCE.getInstance();
    }

    private String getSdkVersion() {
        String version = AppsFlyerLib.getInstance().getSdkVersion();
        // A string without "version" is returned as is. Both init and isVersion4 rely on the
        // result starting with the major version.
        if (version.contains("version")) {
            // 截掉前9个字符和最后一个字符，只留下版本号
            version = version.substring(9, version.length() - 1);
        }
        return version;
    }

    public void init(Context context, String devKey) {
        if (context == null) {
            return;
        }

        String version = getSdkVersion();
        // "4.x" selects the version 4 adapter and "5.x" the version 5 adapter; anything else uses
        // version 6. For example, "6.10.1" gives version 6, and "40.0" also gives version 6
        // because it does not start with "4.".
        if(version.startsWith("4.")) {
            adapter = new AppsFlyerVersion4Adapter();
        } else if(version.startsWith("5.")) {
            adapter = new AppsFlyerVersion5Adapter();
        } else {
            adapter = new AppsFlyerVersion6Adapter();
        }
        // Calling init again replaces the adapter. Every adapter's init2 also starts tracking.
        adapter.init2(context, devKey);
        
    }

	public void trackEvent(Context context, String actionEvent, Map<String, Object> paras){
    	if (context == null || adapter == null) {
            return;
        }
    	adapter.trackEvent(context, actionEvent, paras);
    }

    /**
     * Reads the version again on each call instead of using the chosen adapter, so it answers even
     * before init.
     */
    public boolean isVersion4() {
        return getSdkVersion().startsWith("4.");
    }

}
