/*
 * Checks start-up. The activity loads the game URL from the audit answer, adds JSBridge as native,
 * calls the SDK's init first and routes links by host. Without an active network it shows a
 * net_fail tip and loads nothing until OK is pressed with a network back.
 */
package com.mivivan.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.coden.an.netfun.R;
import com.ssjj.fnsdk.core.SsjjFNSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startLoadsTheAuditedGameUrlWithTheBridgeAndInitsTheSdk() throws Exception {
        MainActivity activity = AppRig.start();
        String url = PageShadow.urls.get(0);
        // The URL carries subPkgId=1 and a t parameter, and the audit's auditState and
        // protoVersion land in Gloable.appinfo.
        assertTrue(url, url.startsWith(AppRig.server().baseUrl() + "game/1001/?subPkgId=1&t="));
        assertEquals("0", Gloable.appinfo.get("auditState"));
        assertEquals("1.0.0", Gloable.appinfo.get("protoVersion"));
        assertTrue(shadowOf(AppRig.webView(activity)).getJavascriptInterface("native") instanceof JSBridge);
        assertEquals("init", SsjjFNSDK.calls.get(0));
        assertTrue(activity.findViewById(com.demo.an.en4399.R.id.abc_control_corner_material) != null);

        // Links on the game's host stay in the WebView with the bridge; any other opens in the browser.
        WebView view = AppRig.webView(activity);
        WebViewClient client = shadowOf(view).getWebViewClient();
        // Both links are handled by the app. The game host is reloaded in the WebView, which
        // records a second URL, while the other host starts an activity with that URL as its data.
        assertTrue(client.shouldOverrideUrlLoading(view, AppRig.server().baseUrl() + "game/1001/next"));
        assertTrue(client.shouldOverrideUrlLoading(view, "https://other.example/page"));
        assertEquals(2, PageShadow.urls.size());
        assertEquals("https://other.example/page", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void withoutNetworkTheTipRetriesOnOk() throws Exception {
        // Network info is set to null before the activity is built, so start-up sees no network.
        AppRig.server();
        AppRig.reset();
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(null);
        Robolectric.buildActivity(MainActivity.class).setup();
        AppRig.await(() -> ShadowDialog.getLatestDialog() instanceof ConnectNetTip);
        Dialog tip = ShadowDialog.getLatestDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.net_fail),
                ((TextView) tip.findViewById(R.id.dialog_tv)).getText().toString());
        assertTrue(PageShadow.urls.isEmpty());

        // The network is restored before OK is pressed, so the retry loads the game and the tip
        // closes.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        tip.findViewById(R.id.dialog_ok).performClick();
        AppRig.await(() -> !PageShadow.urls.isEmpty());
        assertFalse(tip.isShowing());
    }
}
