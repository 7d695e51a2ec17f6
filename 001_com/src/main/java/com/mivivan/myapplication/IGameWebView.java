/*
 * What the app needs from a game WebView: a Handler for posting work, loading URLs, running
 * JavaScript and passing on lifecycle calls.
 */
package com.mivivan.myapplication;

import android.os.Handler;

public interface IGameWebView {
    void setHandler(Handler handler);

    Handler getHandler();

    void loadUrl(String url);

    void evaluateJavascript0(String js);

    void onResume();

    void onPause();

    void destroy();
}
