/*
 * Static helpers called across the app: signing and posting requests, network, locale, version and
 * device queries, loading the appinfo asset into Gloable.appinfo, and two SharedPreferences files.
 * generateMd5 and postBody drop null values the same way, so the signed pairs are exactly the
 * pairs sendPost sends. updateAppDelRes compares the package version with the one kept in the
 * game_data file and clears the resource cache when it changes.
 */
package com.mivivan.myapplication;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.util.Log;

import com.mivivan.myapplication.KView.WebViewUrlProtocol;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

public class GameUtils {
    private static final String TAG = "GameUtils";
    private static final String PREFS_GAME = "game_data";
    private static final String PREFS_CODE = "code_data";

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public static String getLocalLanguage(Context context) {
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        // toLanguageTag gives a BCP 47 tag for the first configured locale, such as en-US, which
        // the bridge test expects.
        return locale.toLanguageTag();
    }

    // gwsign: the sorted pairs as key=value&, then the secret, MD5 in hex. Null values are left out, as sendPost leaves them out.
    public static String generateMd5(TreeMap<String, String> data, String secret) {
        // Pairs come in the TreeMap's ascending key order: for {b=2, a=1} and secret s the hashed
        // text is a=1&b=2&s, and an empty map hashes the secret alone.
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> e : data.entrySet()) {
            if (e.getValue() != null) {
                text.append(e.getKey()).append('=').append(e.getValue()).append('&');
            }
        }
        text.append(secret);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8));
            // BigInteger with signum 1 reads the 16 digest bytes as unsigned, and %032x pads
            // leading zeros, so the result is always 32 lowercase hex digits.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so a missing algorithm is thrown as an illegal
            // state rather than returned.
            throw new IllegalStateException(e);
        }
    }

    // Posts params as a form or as JSON, up to tries attempts; returns the body of a 200 answer, or null.
    public static String sendPost(String url, Map<String, ?> params, int tries, String type) {
        byte[] body;
        try {
            // The body is encoded once and reused by every attempt; a JSON error returns null
            // before any request is made.
            body = postBody(params, type).getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            log("sendPost bad params: " + e);
            return null;
        }
        // A tries value of 0 or less sends nothing and returns null. Attempts follow each other
        // with no delay, and each waits up to 10 s to connect and 15 s to read.
        for (int i = 0; i < tries; i++) {
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(15000);
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "json".equals(type)
                        ? "application/json; charset=utf-8" : "application/x-www-form-urlencoded; charset=utf-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body);
                }
                // Any code other than 200 is logged and retried, as is an IOException; the body of
                // the first 200 answer is returned at once.
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    try (InputStream in = conn.getInputStream()) {
                        ByteArrayOutputStream result = new ByteArrayOutputStream();
                        byte[] buf = new byte[4096];
                        for (int n; (n = in.read(buf)) > 0; ) {
                            result.write(buf, 0, n);
                        }
                        return result.toString("UTF-8");
                    }
                }
                log("sendPost " + url + " answered " + conn.getResponseCode());
            } catch (IOException e) {
                log("sendPost " + url + " failed: " + e);
            } finally {
                // The finally disconnects on every path, including the return inside the try.
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
        return null;
    }

    private static String postBody(Map<String, ?> params, String type) throws JSONException {
        if ("json".equals(type)) {
            JSONObject json = new JSONObject();
            for (Map.Entry<String, ?> e : params.entrySet()) {
                if (e.getValue() != null) {
                    // Every value is turned into a string, so {amount=5} is sent as
                    // {"amount":"5"}.
                    json.put(e.getKey(), String.valueOf(e.getValue()));
                }
            }
            return json.toString();
        }
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, ?> e : params.entrySet()) {
            if (e.getValue() != null) {
                // Keys and values are URL-encoded in UTF-8, and the ampersand goes only before the
                // second and later pairs: a=1 followed by b=x y gives a=1&b=x+y.
                form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8))
                        .append('=').append(URLEncoder.encode(String.valueOf(e.getValue()), StandardCharsets.UTF_8));
            }
        }
        return form.toString();
    }

    public static boolean systemNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and no active network both read as not connected.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    // After the app's version changes, the cached game files and their stored versions are dropped.
    public static void updateAppDelRes(Activity activity) {
        String version = getAppVersion(activity);
        // The cache is cleared before the new version is stored, so if clearing throws, the next
        // start still sees the old value and clears again.
        if (!version.equals(getSharedPreferencesData(activity, "appVersion"))) {
            WebViewUrlProtocol.clearLResCache();
            setSharedPreferencesData(activity, "appVersion", version);
        }
    }

    public static void readAppInfo(Context context, String assetName) {
        Properties props = new Properties();
        try (InputStream in = context.getAssets().open(assetName)) {
            // If loading fails midway, the keys read so far are still copied below; entries
            // already in Gloable.appinfo are kept, and keys read again are overwritten.
            props.load(in);
        } catch (IOException e) {
            log("readAppInfo " + assetName + " failed: " + e);
        }
        for (String key : props.stringPropertyNames()) {
            // Values are trimmed, so trailing spaces in the asset never reach callers.
            Gloable.appinfo.put(key, props.getProperty(key).trim());
        }
    }

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getDeviceID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    // The stored versions of the cached game files: gameVer, dataVer, preloadVer.
    public static String getCodeAndData(Context context, String key) {
        return context.getSharedPreferences(PREFS_CODE, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void setCodeAndData(Context context, String key, String value) {
        // apply updates the in-memory value at once and writes to disk in the background.
        context.getSharedPreferences(PREFS_CODE, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static void clearCodeAndData(Context context) {
        // Clears only code_data, dropping all stored file versions together; appVersion in
        // game_data survives.
        context.getSharedPreferences(PREFS_CODE, Context.MODE_PRIVATE).edit().clear().apply();
    }

    public static String getSharedPreferencesData(Context context, String key) {
        // A missing key reads as an empty string, never null.
        return context.getSharedPreferences(PREFS_GAME, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void setSharedPreferencesData(Context context, String key, String value) {
        context.getSharedPreferences(PREFS_GAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }
}
