/*
 * Chooses where HttpUtils.send puts parameters: GET in the URL, POST in a form body.
 */
package com.welvaren.xutils.http.client;

public enum HttpMethod {
    GET, POST
}
