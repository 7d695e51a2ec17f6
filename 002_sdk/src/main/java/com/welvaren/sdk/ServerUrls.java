/*
 * Request paths are appended straight to baseUrl, which is why it must end with "/".
 */
package com.welvaren.sdk;

/** The SDK server's address; runs and tests point baseUrl at their own server. Ends with "/". */
public class ServerUrls {

    public static String baseUrl = "https://sdk.example/";

    public static String getBaseUrl() {
        return baseUrl;
    }
}
