/*
 * Sets up every login test. Before each one it starts a fresh SdkServer, points ServerUrls at it,
 * clears the LoginManager singleton and its static fields, clears TaskContext and builds a started
 * activity; after each test it stops the server. The static helpers let tests wait for background
 * work by idling the main looper, read the shared UserInfo, and reach the WebView of the latest
 * dialog, either to read the URL it loaded or to feed it a redirect.
 */
package com.welvaren.sdk.base.login;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.welvaren.sdk.ServerUrls;
import com.welvaren.sdk.base.login.data.task.TaskContext;
import com.welvaren.sdk.base.model.UserInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

import stub.server.SdkServer;

/** Shared set-up of the login tests: an SDK server stand-in, a fresh LoginManager and an activity. */
@RunWith(RobolectricTestRunner.class)
public abstract class LoginTestBase {

    static final String AGREE = "请先阅读会员规章和隐私协议，并将其选中";
    /**
     * A counter shared by every test in the JVM, so that each newName call differs.
     */
    private static int names;

    SdkServer server;
    Activity activity;

    @Before
    public void startServer() throws Exception {
        server = SdkServer.start();
        ServerUrls.baseUrl = server.baseUrl();
        // instance is cleared through reflection so that getInstance builds a new LoginManager and
        // no user or action carries over between tests; the static fields do not belong to the
        // instance and are reset one by one.
        ReflectionHelpers.setStaticField(LoginManager.class, "instance", null);
        LoginManager.loginType = 0;
        LoginManager.sdkInfo = null;
        LoginManager.currentAccount = null;
        LoginManager.useFixedProtocolUrl = false;
        TaskContext.context = null;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Idles the main looper every 10 ms until done holds or 5 s pass, then asserts done, so a
     * stalled request fails with "timed out" instead of hanging.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 5000; !done.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    static void awaitToast(String text) throws InterruptedException {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static UserInfo user() {
        return LoginManager.getInstance().getUserInfo();
    }

    static String newName() {
        // The counter keeps names distinct within a run and the nanoTime remainder, always below
        // 100000, varies them across runs; for example, the third call gives "user3x" followed by
        // up to five digits.
        return "user" + (++names) + "x" + System.nanoTime() % 100000;
    }

    /** The WebView of the dialog shown last. */
    static WebView latestWebView() {
        // Assumes a dialog has already been shown; with none, dialog is null and the next line
        // throws.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return find(dialog.getWindow().getDecorView());
    }

    static String latestUrl() {
        return shadowOf(latestWebView()).getLastLoadedUrl();
    }

    /** Goes to url in the latest dialog's WebView, as its page would. */
    static void redirect(String url) {
        WebView view = latestWebView();
        // Calling shouldOverrideUrlLoading directly runs the client's handling of the URL without
        // loading any page.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
    }

    /**
     * Searches the view tree depth-first and returns the first WebView it meets, or null when the
     * tree holds none.
     */
    private static WebView find(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
