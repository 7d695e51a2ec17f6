// Stands in for the AppsFlyer SDK's AppsFlyerLib: keeps the key and listener, records each call.
package com.appsflyer;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AppsFlyerLib {
    /** Each call the SDK received, in order ("init key", "start", "logEvent name {params}", ...). */
    public static final List<String> calls = new ArrayList<>();
    /** The version reported by getSdkVersion; a test may set another. */
    public static String sdkVersion = "6.0.0";

    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    public String devKey;
    public AppsFlyerConversionListener conversionListener;
    public int minTimeBetweenSessions;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public void setMinTimeBetweenSessions(int seconds) {
        minTimeBetweenSessions = seconds;
    }

    public AppsFlyerLib init(String key, AppsFlyerConversionListener listener, Context context) {
        devKey = key;
        conversionListener = listener;
        calls.add("init " + key);
        return this;
    }

    /**
     * Only records the call; the AppsFlyer SDK reports the launch and later calls the conversion
     * listener, which this stub never does.
     */
    public void start(Context context) {
        calls.add("start");
    }

    public void startTracking(Application application) {
        calls.add("startTracking(Application)");
    }

    public void startTracking(Context context) {
        calls.add("startTracking(Context)");
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> values) {
        calls.add("trackEvent " + eventName + " " + values);
    }

    /**
     * Only records the event; the AppsFlyer SDK sends it to its servers.
     */
    public void logEvent(Context context, String eventName, Map<String, Object> values) {
        calls.add("logEvent " + eventName + " " + values);
    }

    /** An id made once per installation and kept in the app's preferences. */
    public String getAppsFlyerUID(Context context) {
        SharedPreferences sp = context.getSharedPreferences("appsflyer", Context.MODE_PRIVATE);
        String uid = sp.getString("uid", null);
        if (uid == null) {
            uid = System.currentTimeMillis() + "-" + UUID.randomUUID();
            sp.edit().putString("uid", uid).apply();
        }
        return uid;
    }
}
