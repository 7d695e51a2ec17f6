/*
 * Runs one test that prints rather than asserts. It starts and stops its own GameServer, feeds the
 * bridge its setup calls and logs in. It then asks for one script twice to show the fetch and then
 * the cache.
 */
package com.mivivan.myapplication;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;

import com.mivivan.myapplication.KView.WebViewUrlProtocol;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import stub.server.GameServer;

/**
 * Starts the app in Robolectric against the stand-in game server and plays the game page's part:
 * prints the URL the WebView loads and each line of JavaScript the app sends back to the page.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void run() throws Exception {
        // Uses its own server rather than AppRig.server(), so it can be stopped at the end.
        GameServer server = GameServer.start(AppRig.appSetting("gwSecret"), null);
        try {
            AppRig.point(server);
            System.out.println("[app] game server stand-in at " + server.baseUrl());
            System.out.println("[app] application " + RuntimeEnvironment.getApplication().getClass().getName());
            // Calls startHere, not start, because start would point RequestAddress back at the
            // shared server.
            MainActivity activity = AppRig.startHere();
            for (String url : PageShadow.urls) {
                System.out.println("[app] WebView loads: " + url);
            }

            JSBridge page = AppRig.page(activity);
            String cdn = server.baseUrl() + "cdn";
            // The baseUrl and jsVersion set here match the script requested below and its cache
            // path 1.0.0/en_main.js.
            page.codeCfg("", "{\"baseUrl\":\"" + cdn + "\",\"curLang\":\"en\",\"langMoney\":{\"en\":\"USD\"},"
                    + "\"jsVersion\":\"1.0.0\",\"protoVersion\":\"1.0.0\"}");
            page.urlBase("", cdn + "/");
            page.appinfo("onAppInfo", "{\"orders\":{\"p1\":\"fn.p1\"}}");
            page.login("", "");
            AppRig.awaitLogin();

            // The page asks for its script: the app fetches it from the CDN into its cache, then serves it from there.
            String script = cdn + "/client/1.0.0/en_main.js";
            WebViewClient client = shadowOf(AppRig.webView(activity)).getWebViewClient();
            // The first request starts the fetch; its answer is not used.
            client.shouldInterceptRequest(AppRig.webView(activity), script);
            File cached = new File(WebViewUrlProtocol.getCachePath("1.0.0/en_main.js"));
            // Finished when the file exists and MainActivity.redownFile is empty again.
            AppRig.await(() -> cached.exists() && MainActivity.redownFile.isEmpty());
            // A non-null answer to this second request means the cached file was served.
            WebResourceResponse answer = client.shouldInterceptRequest(AppRig.webView(activity), script);
            System.out.println("[app] WebView asks " + script + ": fetched into " + cached
                    + (answer != null ? ", then served from the cache" : ", not served"));

            for (String line : PageShadow.scripts) {
                System.out.println("[app] JS to page: " + line);
            }
            System.out.println("[app] FN SDK calls: " + com.ssjj.fnsdk.core.SsjjFNSDK.calls);
        } finally {
            server.stop();
        }
    }
}
