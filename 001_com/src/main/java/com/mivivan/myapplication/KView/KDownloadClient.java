/*
 * Downloads one URL to a local path on a background thread, skipping the request when the same URL
 * is already in flight by checking and registering it in MainActivity.redownFile under that list's
 * lock. While the body is written, the destination path and its expected length sit in
 * MainActivity.writeflist, and the finally block removes the entries for this task from both
 * shared lists. Gzip responses are unpacked as they stream; after a download of main.js,
 * preload.ss or data.ss, the saved version key is compared and older cached files are removed. A
 * failed gzip decode, or a plain download whose size differs from the header length, deletes the
 * written file.
 */
package com.mivivan.myapplication.KView;

import android.content.Context;
import android.os.AsyncTask;

import com.mivivan.myapplication.GameUtils;
import com.mivivan.myapplication.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * Expects execute(url, destPath); doInBackground reads the two arguments by position.
 */
public class KDownloadClient extends AsyncTask<String, Void,
        Void> {
    private String url;
    private String destPath;
    private Context mContext;

    public KDownloadClient(Context context) {
        mContext = context;
    }

    @Override
    protected Void doInBackground(String... args) {
        this.url = args[0];
        this.destPath = args[1];
        // The check and the add share one lock so that two tasks for the same URL cannot both
        // pass. The duplicate returns before the try, so its finally block never removes the first
        // task's registration.
        synchronized (MainActivity.redownFile) {
            if (MainActivity.redownFile.contains(this.url)) {
                return null;
            }
            MainActivity.redownFile.add(this.url);
        }
        HttpURLConnection connection = null;
        OutputStream output = null;
        InputStream input = null;
        boolean decoded = false;
        boolean isGzip = false;
        int len = 0;
        try {
            connection = (HttpURLConnection) new URL(args[0])
                    .openConnection();
            // Accepting gzip lets the server compress, and the Content-Encoding header then
            // decides whether the stream is unwrapped below.
            connection.setRequestProperty("Accept-Encoding",
                    "gzip,identity");
            // 15 seconds to connect, and up to 180 seconds of waiting on any single read.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(180000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            // 判断请求响应的内容
            input = connection.getInputStream();
            // HttpURLConnection gives -1 when the length is unknown, and for gzip this is the
            // compressed size, which is why the size check in finally skips gzip responses.
            len = connection.getContentLength();
            String ce = connection.getContentEncoding();
            if (ce != null && ce.equals("gzip")) {
                isGzip = true;
            }
            // 写文件
            HashMap<String, Integer> item = new HashMap<>();
            item.put(args[1], len);
            // The path is registered with its expected length before the file is opened, so other
            // code can see it is being written.
            MainActivity.writeflist.add(item);
            output = new FileOutputStream(destPath);
            byte data[] = new byte[1024 * 4];
            int count = 0;
            if (isGzip) { // Gzip压缩的响应
                GZIPInputStream gzin = new GZIPInputStream(input);
                // Reassigning input makes the later close calls close the gzip wrapper and,
                // through it, the connection stream.
                input = gzin;
                while ((count = gzin.read(data)) != -1) {
                    output.write(data, 0, count);
                }
                // This is reached only when the whole gzip stream is read without an IOException;
                // a throw leaves decoded false, and finally removes the partial file.
                decoded = true;
            } else {
                while ((count = input.read(data)) != -1) {
                    output.write(data, 0, count);
                }
            }
            input.close();
            // 更新缓存版本记录，版本变化时删除旧缓存
            if (args[0].contains("main.js")) {
                String vFile = GameUtils.getCodeAndData(mContext, "gameVer");
                if (vFile != null && !vFile.isEmpty()) {
                    String nFile = WebViewUrlProtocol.getCodeAndData(args[0]);
                    if (!vFile.equals(nFile)) {
                        String oldDir = new File(WebViewUrlProtocol.getCachePath(vFile)).getParent();
                        WebViewUrlProtocol.deleteDir(oldDir);
                        GameUtils.setCodeAndData(mContext, "gameVer", "");
                    }
                }
                String nFile = WebViewUrlProtocol.getCodeAndData(args[0]);
                GameUtils.setCodeAndData(mContext, "gameVer", nFile);
            } else if (args[0].contains("preload.ss")) {
                String vFile = GameUtils.getCodeAndData(mContext, "preloadVer");
                if (vFile != null && !vFile.isEmpty()) {
                    String nFile = WebViewUrlProtocol.getCodeAndData(args[0]);
                    if (!vFile.equals(nFile)) {
                        File oldFile = new File(WebViewUrlProtocol.getCachePath(vFile));
                        WebViewUrlProtocol.deleteFile(oldFile, true);
                        GameUtils.setCodeAndData(mContext, "preloadVer", "");
                    }
                }
                String nFile = WebViewUrlProtocol.getCodeAndData(args[0]);
                GameUtils.setCodeAndData(mContext, "preloadVer", nFile);
            } else if (args[0].contains("data.ss")) {
                String vFile = GameUtils.getCodeAndData(mContext, "dataVer");
                if (vFile != null && !vFile.isEmpty()) {
                    String nFile = WebViewUrlProtocol.getCodeAndData(args[0]);
                    if (!vFile.equals(nFile)) {
                        File oldFile = new File(WebViewUrlProtocol.getCachePath(vFile));
                        WebViewUrlProtocol.deleteFile(oldFile, true);
                        GameUtils.setCodeAndData(mContext, "dataVer", "");
                    }
                }
                String nFile = WebViewUrlProtocol.getCodeAndData(args[0]);
                GameUtils.setCodeAndData(mContext, "dataVer", nFile);
            }
        } catch (IOException e) {
            // The error is only printed; control still reaches cleanup and the task returns null.
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            try {
                if (input != null) {
                    input.close();
                }
                if (output != null) {
                    output.flush();
                    output.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // 解压失败或长度不符时删除下载的文件
            File dFile = new File(destPath);
            // For example, a main.js gzip stream that breaks mid-read clears the file's whole
            // directory and resets gameVer, so the next version check finds no stored version.
            if (isGzip && !decoded) {
                if (args[0].contains("main.js")) {
                    WebViewUrlProtocol.deleteDir(dFile.getParent());
                    GameUtils.setCodeAndData(mContext, "gameVer", "");
                } else if (args[0].contains("preload.ss")) {
                    WebViewUrlProtocol.deleteFile(dFile, true);
                    GameUtils.setCodeAndData(mContext, "preloadVer", "");
                } else if (args[0].contains("data.ss")) {
                    WebViewUrlProtocol.deleteFile(dFile, true);
                    GameUtils.setCodeAndData(mContext, "dataVer", "");
                } else {
                    dFile.delete();
                }
            } else {
                // For example, a header length of 5000 with only 4096 bytes written after a
                // dropped connection deletes the file.
                if ((dFile.length() != len) && !isGzip) {
                    dFile.delete();
                }
            }
            // Removing the URL lets a later task download it again.
            synchronized (MainActivity.redownFile) {
                MainActivity.redownFile.remove(this.url);
            }
            // Every writeflist map keyed by destPath is dropped. The break leaves the inner loop
            // because the current map has already been removed.
            synchronized (MainActivity.writeflist) {
                Iterator<HashMap<String, Integer>> it = MainActivity.writeflist.iterator();
                while (it.hasNext()) {
                    HashMap<String, Integer> tmp = it.next();
                    Iterator<Map.Entry<String, Integer>> entries = tmp.entrySet().iterator();
                    while (entries.hasNext()) {
                        Map.Entry<String, Integer> entry = entries.next();
                        if (entry.getKey().equals(destPath)) {
                            it.remove();
                            break;
                        }
                    }
                }
            }
        }
        return null;
    }

    @Override
    protected void onPreExecute() {
    }

    /**
     * Nothing is done on the UI thread after the download.
     */
    @Override
    protected void onPostExecute(Void avoid) {

    }

}
