/*
 * Stands in for WebView under Robolectric. It records each loaded URL and each evaluated script in
 * static lists, then passes the call on, so tests can assert what the app sent to the page.
 */
package com.mivivan.myapplication;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Robolectric's ShadowWebView, keeping every URL loaded and every line of JavaScript sent to the page. */
@Implements(WebView.class)
public class PageShadow extends ShadowWebView {
    /**
     * These lists are shared by every instance and never cleared here; tests clear them. The
     * synchronized wrappers let adds and reads happen on different threads.
     */
    public static final List<String> urls = Collections.synchronizedList(new ArrayList<String>());
    public static final List<String> scripts = Collections.synchronizedList(new ArrayList<String>());

    @Implementation
    @Override
    protected void loadUrl(String url) {
        urls.add(url);
        super.loadUrl(url);
    }

    @Implementation
    @Override
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        scripts.add(script);
        super.evaluateJavascript(script, callback);
    }
}
