package com.mivivan.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startLoadsTheAuditedGameUrlAndInitsTheSdk() throws Exception {
        MainActivity activity = AppRig.start();
        String url = PageShadow.urls.get(0);
        assertTrue(url, url.startsWith(AppRig.server().baseUrl() + "game/1001/?subPkgId=1&t="));
        assertEquals("0", Gloable.appinfo.get("auditState"));
        assertEquals("1.0.0", Gloable.appinfo.get("jsVersion"));
        assertTrue(AppRig.page(activity) != null);
        assertEquals("init", SsjjFNSDK_calls0());
    }

    private static String SsjjFNSDK_calls0() {
        return com.ssjj.fnsdk.core.SsjjFNSDK.calls.get(0);
    }
}
