/*
 * Checks AppsFlyerHelper against an AppsFlyerLib that records each SDK call as a string in its
 * static calls list and reports its version from the static sdkVersion field. setUp resets that
 * version to 6.0.0, clears the calls and clears the afSiteId stored in SdkConfig, so no test sees
 * another's state. The tests cover which call names the helper uses per SDK version, the session
 * interval, the UID, and conversion data. That data stores af_siteid when present and always logs
 * three fixed events through whichever listener the helper registered at init.
 */
package com.welvaren.sdk.third.appsflyer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.welvaren.sdk.base.config.SdkConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AppsFlyerHelperTest {
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AppsFlyerLib.sdkVersion = "6.0.0";
        AppsFlyerLib.calls.clear();
        SdkConfig.getInstance(activity).afSiteId = null;
    }

    /**
     * Returns a mutable one-entry map so a test can add more keys, as with af_status below.
     */
    private static Map<String, Object> map(String key, Object value) {
        Map<String, Object> m = new HashMap<>();
        m.put(key, value);
        return m;
    }

    /**
     * The three events the helper logs after conversion data succeeds, in this order with empty
     * values, prefixed by the event call name the SDK version uses.
     */
    private static List<String> conversionEvents(String call) {
        return Arrays.asList(call + " open_game {}", call + " install {}", call + " install_preserve {}");
    }

    @Test
    public void initTrackEventUidAndConversionData() {
        AppsFlyerHelper.init(activity, "devkey");
        AppsFlyerHelper.trackEvent(activity, "role_up", map("level", 3));
        assertEquals(Arrays.asList("init devkey", "start", "logEvent role_up {level=3}"), AppsFlyerLib.calls);
        // init sets the minimum time between sessions to 180.
        assertEquals(180, AppsFlyerLib.getInstance().minTimeBetweenSessions);
        assertFalse(AppsFlyerHelper.isVersion4());
        String uid = AppsFlyerHelper.getAppsFlyerUID(activity);
        assertFalse(uid.isEmpty());
        // A second call returns the same UID, so the id is stable across calls.
        assertEquals(uid, AppsFlyerHelper.getAppsFlyerUID(activity));

        AppsFlyerLib.calls.clear();
        Map<String, Object> data = map("af_siteid", "site7");
        data.put("af_status", "Non-organic");
        // Fires conversion data the way the SDK would, through the listener the helper handed to
        // it during init.
        AppsFlyerLib.getInstance().conversionListener.onConversionDataSuccess(data);
        assertEquals("site7", SdkConfig.getInstance(activity).afSiteId);
        assertEquals(conversionEvents("logEvent"), AppsFlyerLib.calls);
    }

    @Test
    public void adapterChosenByTrimmedVersion() {
        // Each row holds the reported version, the expected start call and the expected event
        // call. 4.x uses startTracking(Application), 5.x startTracking(Context), and 6.0.0 and
        // 7.0.1 use start with logEvent. The third row shows that text around the number is
        // trimmed, so "(version 4.11.2)" still counts as version 4.
        String[][] cases = {
                {"4.8.1", "startTracking(Application)", "trackEvent"},
                {"5.4.0", "startTracking(Context)", "trackEvent"},
                {"(version 4.11.2)", "startTracking(Application)", "trackEvent"},
                {"7.0.1", "start", "logEvent"},
        };
        for (String[] c : cases) {
            AppsFlyerLib.sdkVersion = c[0];
            AppsFlyerLib.calls.clear();
            AppsFlyerHelper.init(activity, "k");
            AppsFlyerHelper.trackEvent(activity, "pay", map("money", 6));
            assertEquals(c[0], Arrays.asList("init k", c[1], c[2] + " pay {money=6}"), AppsFlyerLib.calls);
            // isVersion4 is true only for the rows that start with the Application form.
            assertEquals(c[0], c[1].endsWith("(Application)"), AppsFlyerHelper.isVersion4());
        }
    }

    @Test
    public void conversionDataThroughVersion4ProxyAndVersion5Listener() {
        // The registered listener is read back from the SDK after each init, so each version's own
        // listener or proxy is exercised.
        for (String version : new String[]{"4.8.1", "5.4.0"}) {
            AppsFlyerLib.sdkVersion = version;
            AppsFlyerHelper.init(activity, "k");
            AppsFlyerConversionListener listener = AppsFlyerLib.getInstance().conversionListener;
            SdkConfig.getInstance(activity).afSiteId = null;
            AppsFlyerLib.calls.clear();

            // Failures and app-open attribution must cause no SDK calls at all.
            listener.onConversionDataFail("timeout");
            listener.onAttributionFailure("timeout");
            listener.onAppOpenAttribution(Collections.singletonMap("link", "x"));
            assertTrue(version, AppsFlyerLib.calls.isEmpty());
            // Organic data without af_siteid leaves the stored site id null but still logs all
            // three events.
            listener.onConversionDataSuccess(map("af_status", "Organic"));
            assertNull(version, SdkConfig.getInstance(activity).afSiteId);
            assertEquals(version, conversionEvents("trackEvent"), AppsFlyerLib.calls);

            AppsFlyerLib.calls.clear();
            // A present af_siteid is stored in SdkConfig, and the same three events follow.
            listener.onConversionDataSuccess(map("af_siteid", "site" + version));
            assertEquals(version, "site" + version, SdkConfig.getInstance(activity).afSiteId);
            assertEquals(version, conversionEvents("trackEvent"), AppsFlyerLib.calls);
        }
    }
}
