/*
 * Runs HTTP exchanges with HttpURLConnection, each on a new thread, and hands the outcome to a
 * RequestCallBack on the main thread. send returns the body text, and download writes the body
 * into a file and returns that File. Both call open for timeouts and headers, copy for the bytes,
 * and succeed or fail to post the result. Instances share only timeoutMs, so one instance can run
 * several requests at once.
 */
package com.welvaren.xutils;

import android.os.Handler;
import android.os.Looper;

import com.welvaren.xutils.exception.HttpException;
import com.welvaren.xutils.http.RequestParams;
import com.welvaren.xutils.http.ResponseInfo;
import com.welvaren.xutils.http.callback.RequestCallBack;
import com.welvaren.xutils.http.client.HttpMethod;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/** Runs each request on its own thread and calls back on the main thread. */
public class HttpUtils {

    /**
     * Applied as both the connect and the read timeout in milliseconds; the default 15000 is 15
     * seconds, and 0 means no limit.
     */
    private final int timeoutMs;

    public HttpUtils() {
        this(15000);
    }

    public HttpUtils(int timeoutMs) {
        this.timeoutMs = timeoutMs;
    }

    public <T> void send(final HttpMethod method, final String url, final RequestParams params, final RequestCallBack<T> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A null params object is treated as empty, giving an empty query.
                    RequestParams p = params == null ? new RequestParams() : params;
                    String query = p.getQuery();
                    String target = url;
                    if (method == HttpMethod.GET && query.length() > 0) {
                        // For example, url "a/b?x=1" with query "y=2" becomes "a/b?x=1&y=2";
                        // without a "?" the query is added after "?".
                        target += (url.contains("?") ? "&" : "?") + query;
                    }
                    HttpURLConnection conn = open(target, p);
                    // POST sends the same encoded query as a form body instead of in the URL.
                    if (method == HttpMethod.POST) {
                        conn.setRequestMethod("POST");
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                        try (OutputStream out = conn.getOutputStream()) {
                            out.write(query.getBytes(StandardCharsets.UTF_8));
                        }
                    }
                    // This call performs the request; headers and the body must already be set by
                    // now.
                    int code = conn.getResponseCode();
                    // HttpURLConnection's input stream throws for statuses 400 and above, so the
                    // error stream is read instead. That stream may be null, which leaves the text
                    // empty.
                    InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    if (in != null) {
                        copy(in, body);
                    }
                    // The body is always decoded as UTF-8, whatever charset the server declares.
                    String text = body.toString("UTF-8");
                    // Any status of 300 or more fails with the body as its message, for example
                    // HttpException(404, body).
                    if (code >= 300) {
                        fail(callback, new HttpException(code, text));
                    } else {
                        succeed(callback, text, code);
                    }
                } catch (IOException e) {
                    // No usable answer gives code 0, with the exception message (the text "null"
                    // if there is none).
                    fail(callback, new HttpException(0, String.valueOf(e.getMessage())));
                }
            }
        }).start();
    }

    /** Saves url at path; with autoResume a partial file is continued. The file keeps the path the caller gave. */
    public <T> void download(final String url, final String path, final boolean autoResume, final boolean autoRename, final RequestCallBack<T> callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = new File(path);
                try {
                    // mkdirs creates missing folders; if it cannot, opening the file below throws
                    // and the download fails.
                    if (file.getParentFile() != null) {
                        file.getParentFile().mkdirs();
                    }
                    RequestParams p = new RequestParams();
                    // For example, an existing partial file of 1000 bytes with autoResume set
                    // sends "Range: bytes=1000-"; without autoResume the download starts from byte
                    // 0.
                    long have = autoResume && file.exists() ? file.length() : 0;
                    if (have > 0) {
                        p.addHeader("Range", "bytes=" + have + "-");
                    }
                    HttpURLConnection conn = open(url, p);
                    int code = conn.getResponseCode();
                    // 416 (range not satisfiable) comes when the Range starts at or past the end
                    // of the resource, so it is treated as complete rather than as a failure.
                    if (code >= 300 && code != 416) {
                        fail(callback, new HttpException(code, conn.getResponseMessage()));
                        return;
                    }
                    if (code != 416) {
                        // Only a 206 partial reply is appended. A 200 reply carries the whole
                        // file, so the file is rewritten from the start even when a range was
                        // asked for.
                        try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file, code == HttpURLConnection.HTTP_PARTIAL)) {
                            copy(in, out);
                        }
                    }
                    // On 416 the file is left untouched and success is reported with status 416.
                    succeed(callback, file, code);
                } catch (IOException e) {
                    fail(callback, new HttpException(0, String.valueOf(e.getMessage())));
                }
            }
        }).start();
    }

    private HttpURLConnection open(String target, RequestParams p) throws IOException {
        // openConnection does not connect yet, which lets timeouts and headers be set before the
        // request goes out.
        HttpURLConnection conn = (HttpURLConnection) new URL(target).openConnection();
        conn.setConnectTimeout(timeoutMs);
        conn.setReadTimeout(timeoutMs);
        for (Map.Entry<String, String> h : p.getHeaders().entrySet()) {
            conn.setRequestProperty(h.getKey(), h.getValue());
        }
        return conn;
    }

    /**
     * Copies in 8 KB chunks and closes the input; the output is left to the caller.
     */
    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        // Stops when read returns -1 at the end of the stream.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
    }

    /**
     * The cast is unchecked: result is a String for send and a File for download, and the caller's
     * T must match.
     */
    @SuppressWarnings("unchecked")
    private static <T> void succeed(final RequestCallBack<T> callback, final Object result, final int code) {
        // Posting to the main looper makes the callback run later on the main thread, never on the
        // worker.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(new ResponseInfo<T>((T) result, code));
            }
        });
    }

    private static <T> void fail(final RequestCallBack<T> callback, final HttpException e) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // msg repeats the exception message, which is the error body or I/O text.
                callback.onFailure(e, e.getMessage());
            }
        });
    }
}
