/*
 * Returns the cookie string the WebView CookieManager holds for the SDK base URL, in "name=value;
 * name2=value2" form. These cookies are shared with pages shown in WebDialog.
 */
package com.welvaren.sdk.base.util;

import android.content.Context;
import android.webkit.CookieManager;

import com.welvaren.sdk.ServerUrls;

public class CookieUtils {

    /** The cookies the SDK server's pages left, or null. */
    public static String getCookie(Context ctx) {
        return CookieManager.getInstance().getCookie(ServerUrls.getBaseUrl());
    }
}
