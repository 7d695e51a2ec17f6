/*
 * Drives sign-in through the page bridge and the SDK stub, which records each call in
 * SsjjFNSDK.calls. The result is read from the LOGIN_GAME script sent back to the page. The tests
 * cover a plain login, switchAccount choosing between logout, switchUser and login by what the SDK
 * reports as supported, a retry after an empty verify answer, and a refused login that ends in a
 * tip whose OK button signs in again. SDK calls and page scripts live in static lists, so each
 * step clears them before the action it checks.
 */
package com.mivivan.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.coden.an.netfun.R;
import com.sun.net.httpserver.HttpServer;
import com.ssjj.fnsdk.core.SsjjFNSDK;
import com.ssjj.fnsdk.core.entity.SsjjFNTag;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Expects the line LOGIN_GAME('...') and parses the JSON between the quotes. If the shape
     * differs, the assertion message shows the whole line.
     */
    private static JSONObject loginData(String line) throws Exception {
        String prefix = Gloable.LOGIN_GAME + "('";
        assertTrue(line, line.startsWith(prefix) && line.endsWith("')"));
        return new JSONObject(line.substring(prefix.length(), line.length() - 2));
    }

    @Test
    public void loginSignsInVerifiesAndSendsLoginGame() throws Exception {
        MainActivity activity = AppRig.start();
        AppRig.page(activity).login("", "");
        // The token is 32 characters, and the same user id and token reach the SDK as OAuth data.
        JSONObject data = loginData(AppRig.awaitLogin());
        assertEquals("fn5f3a9c1e7b2d4e60", data.getString("user_id"));
        assertEquals(0, data.getInt("auditState"));
        String token = data.getString("token");
        assertEquals(32, token.length());
        assertTrue(SsjjFNSDK.calls.contains("logLoginFinish fn5f3a9c1e7b2d4e60"));
        assertTrue(SsjjFNSDK.calls.contains("setOauthData uid=fn5f3a9c1e7b2d4e60&token=" + token));
    }

    @Test
    public void switchAccountFollowsWhatTheSdkSupports() throws Exception {
        MainActivity activity = AppRig.start();
        JSBridge page = AppRig.page(activity);

        // With neither feature supported, switching calls login at once. With logout supported,
        // logout runs first and no LOGOUT_GAME reaches the page. Once switchUser is also
        // supported, switchUser is called instead and the page gets LOGOUT_GAME first.
        SsjjFNSDK.calls.clear();
        page.switchAccount("", "");
        AppRig.awaitLogin();
        assertEquals("login", SsjjFNSDK.calls.get(0));

        SsjjFNSDK.calls.clear();
        PageShadow.scripts.clear();
        SsjjFNSDK.supported.add(SsjjFNTag.FUNC_logout);
        page.switchAccount("", "");
        AppRig.awaitLogin();
        assertEquals("logout", SsjjFNSDK.calls.get(0));
        assertEquals("login", SsjjFNSDK.calls.get(1));
        assertNull(AppRig.script(Gloable.LOGOUT_GAME));

        SsjjFNSDK.calls.clear();
        PageShadow.scripts.clear();
        SsjjFNSDK.supported.add(SsjjFNTag.FUNC_switchUser);
        page.switchAccount("", "");
        AppRig.awaitLogin();
        assertEquals("switchUser", SsjjFNSDK.calls.get(0));
        assertEquals(Gloable.LOGOUT_GAME, PageShadow.scripts.get(0));
    }

    @Test
    public void anEmptyVerifyAnswerIsRetriedAfter500ms() throws Exception {
        MainActivity activity = AppRig.start();
        AppRig.page(activity).login("", "");
        AppRig.awaitLogin();
        PageShadow.scripts.clear();
        SsjjFNSDK.calls.clear();

        // The stub answers 200 with no body and restores the real verify URL on its first hit, so
        // the retry reaches the real server.
        String realUrl = RequestAddress.verifyLoginUrl;
        AtomicInteger emptyAnswers = new AtomicInteger();
        HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        empty.createContext("/", exchange -> {
            emptyAnswers.incrementAndGet();
            RequestAddress.verifyLoginUrl = realUrl;
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        empty.start();
        try {
            // Expects exactly one empty answer and at least 500 ms between the call and the login
            // script.
            RequestAddress.verifyLoginUrl = "http://127.0.0.1:" + empty.getAddress().getPort() + "/login/";
            long begin = System.currentTimeMillis();
            SdkWrap.getInstance().loginVerify();
            loginData(AppRig.awaitLogin());
            assertEquals(1, emptyAnswers.get());
            assertTrue(System.currentTimeMillis() - begin >= 500);
        } finally {
            empty.stop(0);
        }
    }

    @Test
    public void aRefusedLoginIsReportedRetriedThenTipped() throws Exception {
        MainActivity activity = AppRig.start();
        // With gwSecret replaced, the server refuses every attempt, so there are five login calls:
        // the first plus four retries. loginSucFlag stays false and no LOGIN_GAME is sent.
        Gloable.appinfo.put("gwSecret", "not-the-secret");
        AppRig.page(activity).login("", "");
        AppRig.await(() -> ShadowDialog.getLatestDialog() instanceof ConnectNetTip);
        Dialog tip = ShadowDialog.getLatestDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.login_fail),
                ((TextView) tip.findViewById(R.id.dialog_tv)).getText().toString());
        // The first sign-in and four retries, each refused by the server.
        assertEquals(5, AppRig.calls("login").size());
        assertFalse(MainActivity.loginSucFlag);
        assertNull(AppRig.script(Gloable.LOGIN_GAME));

        // The real value goes back before OK is pressed, so the sign-in that the button starts
        // succeeds.
        Gloable.appinfo.put("gwSecret", AppRig.appSetting("gwSecret"));
        SsjjFNSDK.calls.clear();
        tip.findViewById(R.id.dialog_ok).performClick();
        AppRig.awaitLogin();
        assertTrue(MainActivity.loginSucFlag);
    }
}
