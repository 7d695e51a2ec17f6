/*
 * The shared GameServer is started once per run with gwSecret from appinfo.properties, and point
 * rewrites RequestAddress's four URLs before the activity is built. reset empties the PageShadow
 * and SsjjFNSDK records and puts MainActivity's static flags back. start then pumps the main
 * looper until init and the first page load are seen, and the other helpers poll those records by
 * prefix.
 */
package com.mivivan.myapplication;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.provider.Settings;
import android.widget.LinearLayout;

import com.ssjj.fnsdk.core.SsjjFNSDK;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.function.BooleanSupplier;

import stub.server.GameServer;

/** Starts the app against the stand-in game server and plays the page's side; shared by the tests and AppStart. */
public class AppRig {
    /**
     * Kept for the whole run and never stopped here; every test that calls start reuses it.
     */
    private static GameServer server;

    public static String appSetting(String key) throws IOException {
        Properties props = new Properties();
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("appinfo.properties")) {
            props.load(in);
        }
        // Returns null when the key is absent; the asset is read again on each call.
        return props.getProperty(key);
    }

    /** The stand-in game server of this run, with RequestAddress pointed at it. */
    public static GameServer server() throws IOException {
        if (server == null) {
            server = GameServer.start(appSetting("gwSecret"), null);
        }
        // Runs on every call, so URLs pointed elsewhere, as AppStart does, go back to this server
        // on the next start.
        point(server);
        return server;
    }

    public static void point(GameServer game) {
        // With base URL B, the login check goes to B plus login-server/login/, and the other three
        // follow the same pattern.
        String base = game.baseUrl() + "login-server/";
        RequestAddress.auditStateUrl = base + "audit";
        RequestAddress.verifyLoginUrl = base + "login/";
        RequestAddress.getOrderUrl = base + "order/";
        RequestAddress.payback = base + "pay/";
    }

    public static void reset() {
        PageShadow.urls.clear();
        PageShadow.scripts.clear();
        SsjjFNSDK.calls.clear();
        SsjjFNSDK.supported.clear();
        SsjjFNSDK.setPaid(false);
        // Setting initSucFlag to false makes startHere wait for this run's own init, not one left
        // over from an earlier test.
        MainActivity.initSucFlag = false;
        MainActivity.loginSucFlag = true;
        // A fixed ANDROID_ID keeps device-derived values, such as deviceId in the appinfo answer,
        // the same in every test.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5f3a9c1e7b2d4e60");
    }

    /** Builds MainActivity and waits until the game page is loaded and the FN SDK is initialised. */
    public static MainActivity start() throws IOException {
        server();
        return startHere();
    }

    /** As start, against wherever RequestAddress points now. */
    public static MainActivity startHere() {
        reset();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> MainActivity.initSucFlag && !PageShadow.urls.isEmpty());
        return activity;
    }

    public static GameSysWebView webView(Activity activity) {
        LinearLayout content = activity.findViewById(com.demo.an.en4399.R.id.abc_control_padding_material);
        return (GameSysWebView) content.getChildAt(0);
    }

    public static JSBridge page(Activity activity) {
        return webView(activity).jsBridge;
    }

    /** Runs the main looper until cond holds; fails after 15 s. */
    public static void await(BooleanSupplier cond) {
        // idle runs the queued main-looper work, while background threads such as the verify
        // thread advance during the 5 ms sleeps between polls.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; page got " + PageShadow.scripts + ", FN calls " + SsjjFNSDK.calls);
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until the page has its LOGIN_GAME line and the verify thread is done (setOauthData), and returns the line. */
    public static String awaitLogin() {
        await(() -> script(Gloable.LOGIN_GAME) != null && !calls("setOauthData").isEmpty());
        return script(Gloable.LOGIN_GAME);
    }

    /** Waits for a line of JavaScript starting with prefix and returns it. */
    public static String awaitScript(String prefix) {
        String[] found = new String[1];
        // The one-slot array lets the condition keep the line it matched, so the caller gets that
        // line without a second search.
        await(() -> (found[0] = script(prefix)) != null);
        return found[0];
    }

    public static String script(String prefix) {
        // Scans a copy because other threads may add lines during the loop; the first line with
        // the prefix wins.
        for (String line : new ArrayList<>(PageShadow.scripts)) {
            if (line.startsWith(prefix)) {
                return line;
            }
        }
        return null;
    }

    public static List<String> calls(String prefix) {
        List<String> found = new ArrayList<>();
        for (String call : new ArrayList<>(SsjjFNSDK.calls)) {
            if (call.startsWith(prefix)) {
                found.add(call);
            }
        }
        return found;
    }
}
