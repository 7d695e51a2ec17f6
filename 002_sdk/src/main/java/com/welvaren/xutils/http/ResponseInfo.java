/*
 * Pairs a request's result (body String or downloaded File) with its HTTP status code.
 */
package com.welvaren.xutils.http;

public class ResponseInfo<T> {

    public final T result;
    public final int statusCode;

    public ResponseInfo(T result, int statusCode) {
        this.result = result;
        this.statusCode = statusCode;
    }
}
