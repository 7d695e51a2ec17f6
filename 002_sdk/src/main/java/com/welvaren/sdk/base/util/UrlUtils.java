/*
 * Builds a cache file key: "/" followed by whatever DialogHelper.hash returns for the URL.
 */
package com.welvaren.sdk.base.util;

import com.welvaren.sdk.DialogHelper;

public class UrlUtils {

    /** A file name for a URL's cached copy: "/" and the URL's hash. */
    public static String toFileKey(String url) {
        return "/" + DialogHelper.hash(url);
    }
}
