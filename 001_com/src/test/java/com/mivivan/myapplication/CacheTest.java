/*
 * Tests the WebView resource cache against a local stub server. The page's bridge supplies the CDN
 * base, the md5 table of file versions and the code config. Requests that the WebViewClient
 * intercepts are then checked for a miss that starts a download, a later hit served from disk, and
 * clearing. The second test calls WebViewUrlProtocol statics directly to pin how URLs map to
 * paths, how versions are tagged and how a new config drops stale files. Cache paths depend on the
 * base URL and the version tables, so the bridge calls come before any request.
 */
package com.mivivan.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mivivan.myapplication.KView.WebViewUrlProtocol;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class CacheTest {

    /**
     * Builds the code config the page would send. The CDN, js and proto versions vary per test,
     * while language en and money USD are fixed.
     */
    private static String codeCfg(String cdn, String jsVersion, String protoVersion) {
        return "{\"baseUrl\":\"" + cdn + "\",\"curLang\":\"en\",\"langMoney\":{\"en\":\"USD\"},\"jsVersion\":\""
                + jsVersion + "\",\"protoVersion\":\"" + protoVersion + "\"}";
    }

    private static File cached(String path) {
        return new File(WebViewUrlProtocol.getCachePath(path));
    }

    /**
     * Waits until the file exists and MainActivity.redownFile is empty. Checking the file alone
     * could pass while that list still holds entries.
     */
    private static void awaitDownloaded(File file) {
        AppRig.await(() -> file.exists() && MainActivity.redownFile.isEmpty());
    }

    /**
     * Reads the intercepted body as UTF-8 text, and try-with-resources closes the stream.
     */
    private static String read(WebResourceResponse response) throws Exception {
        try (InputStream in = response.getData()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void resourcesAreFetchedIntoTheCacheThenServedFromItUntilCleared() throws Exception {
        MainActivity activity = AppRig.start();
        JSBridge page = AppRig.page(activity);
        String cdn = AppRig.server().baseUrl() + "cdn";
        // The CDN base goes in first. The md5 table then maps ui/bg.png to v1, so the requested
        // and cached name is ui/bg-v1.png.
        page.urlBase("", cdn + "/");
        page.md5Cfg("", "{\"ui/bg.png\":\"v1\"}");
        page.codeCfg("", codeCfg(cdn, "1.0.0", "1.0.0"));
        AppRig.await(() -> true);
        WebView view = AppRig.webView(activity);
        WebViewClient client = shadowOf(view).getWebViewClient();

        String url = cdn + "/res/ui/bg-v1.png";
        // The first request for a listed file returns null, which leaves loading to the WebView
        // while the file is fetched. The next request is served from the cached copy, whose body
        // the stub writes as a comment naming its path.
        assertNull(client.shouldInterceptRequest(view, url));
        awaitDownloaded(cached("ui/bg-v1.png"));
        assertEquals("/* cdn/res/ui/bg-v1.png */\n", read(client.shouldInterceptRequest(view, url)));
        // Files the config does not list are left to the WebView.
        assertNull(client.shouldInterceptRequest(view, cdn + "/res/ui/other.png"));
        assertFalse(cached("ui/other.png").exists());

        // Proto data under /proto/en/1.0.0/ is cached as en/1.0.0/data.ss, and that path is stored
        // as dataVer.
        String data = cdn + "/proto/en/1.0.0/data.ss";
        assertNull(client.shouldInterceptRequest(view, data));
        awaitDownloaded(cached("en/1.0.0/data.ss"));
        assertEquals("en/1.0.0/data.ss", GameUtils.getCodeAndData(activity, "dataVer"));
        assertEquals("/* cdn/proto/en/1.0.0/data.ss */\n", read(client.shouldInterceptRequest(view, data)));

        // Clearing removes the cached resource file and empties dataVer.
        page.clearLResCache("");
        AppRig.await(() -> !cached("ui/bg-v1.png").exists());
        assertEquals("", GameUtils.getCodeAndData(activity, "dataVer"));
    }

    @Test
    public void cachePathsAndVersionsFollowTheUrls() throws Exception {
        MainActivity activity = AppRig.start();
        String cdn = AppRig.server().baseUrl() + "cdn";
        // getCodeAndData keeps what follows /proto/ or /client/; for example,
        // .../client/2.0.0/en_main.js gives 2.0.0/en_main.js. A /res/ URL gives null.
        assertEquals("en/1.0.0/data.ss", WebViewUrlProtocol.getCodeAndData(cdn + "/proto/en/1.0.0/data.ss"));
        assertEquals("2.0.0/en_main.js", WebViewUrlProtocol.getCodeAndData(cdn + "/client/2.0.0/en_main.js"));
        assertNull(WebViewUrlProtocol.getCodeAndData(cdn + "/res/a.js"));
        // urlStr2FilePath strips base + res/ once the base is set, and gives null for the bare res
        // folder or another host.
        WebViewUrlProtocol.setBaseUrl(cdn + "/");
        assertEquals("ui/a.png", WebViewUrlProtocol.urlStr2FilePath(cdn + "/res/ui/a.png"));
        assertNull(WebViewUrlProtocol.urlStr2FilePath(cdn + "/res/"));
        assertNull(WebViewUrlProtocol.urlStr2FilePath("https://other.example/res/ui/a.png"));

        // A new resource version drops the old file.
        WebViewUrlProtocol.setupNewFileCfg("{\"ui/a.png\":\"v1\",\"b.png\":\"v1\"}");
        File old = cached("ui/a-v1.png");
        old.getParentFile().mkdirs();
        assertTrue(old.createNewFile());
        WebViewUrlProtocol.setupNewFileCfg("{\"ui/a.png\":\"v2\",\"b.png\":\"v1\"}");
        assertFalse(old.exists());
        // isResFile gives 2 for a listed resource at its current version and 3 for an older
        // version's name. Below, it gives 1 for the current main.js or proto data path.
        assertEquals(2, WebViewUrlProtocol.isResFile("ui/a-v2.png"));
        assertEquals(3, WebViewUrlProtocol.isResFile("ui/a-v1.png"));
        // A key only the new config has is taken up as well.
        WebViewUrlProtocol.setupNewFileCfg("{\"ui/a.png\":\"v2\",\"b.png\":\"v1\",\"c.png\":\"v1\"}");
        assertEquals(2, WebViewUrlProtocol.isResFile("c-v1.png"));

        // A new main.js version: the download replaces the old version's folder and the stored version.
        WebViewUrlProtocol.setupJsFileCfg(cdn + "/client/2.0.0/en_main.js", cdn + "/proto/en/2.0.0/data.ss",
                cdn + "/proto/en/2.0.0/preload.ss");
        assertEquals(1, WebViewUrlProtocol.isResFile("2.0.0/en_main.js"));
        // Downloading 2.0.0 and then 2.0.1 stores each path as gameVer, and after the second the
        // 2.0.0 folder no longer exists.
        for (String version : new String[]{"2.0.0", "2.0.1"}) {
            File js = cached(version + "/en_main.js");
            js.getParentFile().mkdirs();
            WebViewUrlProtocol.addAsyncTask(cdn + "/client/" + version + "/en_main.js", js.getPath());
            awaitDownloaded(js);
            assertEquals(version + "/en_main.js", GameUtils.getCodeAndData(activity, "gameVer"));
        }
        assertFalse(cached("2.0.0").exists());

        // A new proto version in the page's config drops the old data file and its emptied folder.
        File data = cached("en/2.0.0/data.ss");
        data.getParentFile().mkdirs();
        assertTrue(data.createNewFile());
        // The config with protoVersion 2.0.1 removes en/2.0.0/data.ss and its folder, and the new
        // data path counts as 1.
        AppRig.page(activity).codeCfg("", codeCfg(cdn, "2.0.0", "2.0.1"));
        AppRig.await(() -> !data.getParentFile().exists());
        assertEquals(1, WebViewUrlProtocol.isResFile("en/2.0.1/data.ss"));
    }
}
