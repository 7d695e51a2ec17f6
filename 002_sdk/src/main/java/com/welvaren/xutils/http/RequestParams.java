/*
 * Collects the headers and parameters of one HttpUtils request. open copies the headers onto the
 * connection, and getQuery renders the parameters into the URL for GET or the form body for POST.
 */
package com.welvaren.xutils.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/** Headers and request parameters of one request; a name set again keeps the last value. */
public class RequestParams {

    /**
     * LinkedHashMap keeps the order of first insertion; setting a name again replaces its value
     * but keeps its place.
     */
    final Map<String, String> headers = new LinkedHashMap<>();
    final Map<String, String> params = new LinkedHashMap<>();

    public void addHeader(String name, String value) {
        // A null header value is dropped, so no such header is sent.
        if (value != null) {
            headers.put(name, value);
        }
    }

    public void addParameter(String name, String value) {
        // A null value is sent as an empty value, giving "name=".
        params.put(name, value == null ? "" : value);
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    /**
     * Names and values are form-encoded as UTF-8; for example ("a b", "x&y") gives "a+b=x%26y".
     * With no parameters the result is "".
     */
    public String getQuery() {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java runtime must support, so this branch is never reached.
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
