/*
 * Robolectric tests of the JSBridge calls a game page makes. Each test starts the app through
 * AppRig and calls bridge methods as the page would. It then checks the javascript: lines sent
 * back, read from PageShadow.scripts, or the calls SsjjFNSDK recorded. Records are cleared before
 * the step under test so earlier login traffic does not count, and most checks wait first and then
 * compare whole lists, so extra entries also fail.
 */
package com.mivivan.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.coden.an.netfun.R;
import com.ssjj.fnsdk.core.SsjjFNSDK;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {

    /** An analysisLogEvent payload: the fields every event carries, then extra (",\"key\":value" pairs). */
    static String event(int type, String extra) {
        // server_id 3, role_level 12, role_id r1 and role_name Hero are what the expected SDK call
        // strings below are built from.
        return "{\"evenType\":" + type + ",\"server_id\":3,\"server_name\":\"S3\",\"role_vip\":0,\"role_level\":\"12\","
                + "\"role_id\":\"r1\",\"role_name\":\"Hero\",\"createTime\":\"1700000000\"" + extra + "}";
    }

    /**
     * Asserts the line has the form javascript:callback('…') and returns what lies between the
     * quotes, so javascript:onLang('en-US') gives en-US.
     */
    private static String jsArg(String line, String callback) {
        String prefix = "javascript:" + callback + "('";
        assertTrue(line, line.startsWith(prefix) && line.endsWith("')"));
        return line.substring(prefix.length(), line.length() - 2);
    }

    @Test
    public void appinfoLanguageAndGameVersionAnswerTheCallbacks() throws Exception {
        MainActivity activity = AppRig.start();
        JSBridge page = AppRig.page(activity);
        page.appinfo("onAppInfo", "{\"orders\":{\"p1\":\"fn.p1\"}}");
        String language = page.curLanguage("onLang", "");
        page.getGameVersion("onVersion");
        JSONObject info = new JSONObject(jsArg(AppRig.awaitScript("javascript:onAppInfo"), "onAppInfo"));
        assertEquals("0", info.getString("auditState"));
        assertEquals("1001", info.getString("packageId"));
        assertEquals("1.0.0", info.getString("appVer"));
        // deviceId is the ANDROID_ID set by AppRig.reset.
        assertEquals("5f3a9c1e7b2d4e60", info.getString("deviceId"));
        assertEquals("fn.p1", Gloable.orders.getString("p1"));
        // curLanguage both returns the tag and sends it to onLang.
        assertEquals("en-US", language);
        assertEquals(language, jsArg(AppRig.awaitScript("javascript:onLang"), "onLang"));
        JSONObject version = new JSONObject(jsArg(AppRig.awaitScript("javascript:onVersion"), "onVersion"));
        assertEquals("1.0.0", version.getString("jsVersion"));
        assertEquals("1.0.0", version.getString("protoVersion"));
    }

    @Test
    public void splashFinishRemovesTheSplash() throws Exception {
        MainActivity activity = AppRig.start();
        AppRig.page(activity).splashFinish("", "");
        // Passes once the splash view is no longer found in the activity.
        AppRig.await(() -> activity.findViewById(com.demo.an.en4399.R.id.abc_control_corner_material) == null);
    }

    @Test
    public void clipboardIsSetAndReadBackEscaped() throws Exception {
        MainActivity activity = AppRig.start();
        JSBridge page = AppRig.page(activity);
        // The text holds a quote and a real newline.
        page.setClipboarTxt("", "it's\nme");
        AppRig.await(() -> ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).hasPrimaryClip());
        page.getClipboarTxt("onClip");
        // Read back, both are escaped as \' and \n, so the line stays one single-quoted JavaScript
        // string.
        assertEquals("javascript:onClip('it\\'s\\nme')", AppRig.awaitScript("javascript:onClip"));
    }

    @Test
    public void selectServerEventLogsToTheSdk() throws Exception {
        JSBridge page = AppRig.page(AppRig.start());
        page.login("", "");
        AppRig.awaitLogin();
        // The login's own SDK calls are cleared so that only this event's calls are compared.
        SsjjFNSDK.calls.clear();
        page.analysisLogEvent("", event(7, ""));
        AppRig.await(() -> SsjjFNSDK.calls.size() >= 4);
        // Type 7 logs the server choice with the role level, player_ plus the device id, and the
        // server id. It then logs game entry with the role data, followed by two invoke calls
        // carrying the server id and the role.
        assertEquals(Arrays.asList("logSelectServer 12 player_5f3a9c1e7b2d4e60 3", "logEnterGame r1 Hero 12 3 S3",
                "invoke hw_api_loginServerLog {hw_param_log_serverId=3}",
                "invoke hw_api_logRoleLoginLog {hw_param_log_roleId=r1, hw_param_log_roleName=Hero}"),
                SsjjFNSDK.calls);
    }

    @Test
    public void logEventsLogByTypeAndOnlyNamedLevelsAndStages() throws Exception {
        JSBridge page = AppRig.page(AppRig.start());
        SsjjFNSDK.calls.clear();
        page.analysisLogEvent("", event(2, ",\"level_up\":\"10\""));
        page.analysisLogEvent("", event(2, ",\"level_up\":\"11\""));
        page.analysisLogEvent("", event(11, ",\"pass_stage\":20003"));
        page.analysisLogEvent("", event(11, ",\"pass_stage\":20004"));
        page.analysisLogEvent("", event(6, ""));
        page.analysisLogEvent("", event(4, ",\"diamond_change\":5"));
        page.analysisLogEvent("", "{\"evenType\":6,\"server_id\":3}");
        // Waiting for five calls and then comparing the whole list shows that the other events
        // logged nothing.
        AppRig.await(() -> SsjjFNSDK.calls.size() >= 5);
        // Level 10 and stage 20003 add an eventLog name, while level 11 and stage 20004 do not.
        // Both type 2 events log role_level 12, not level_up, and type 4 and the type 6 event that
        // lacks role fields log nothing.
        assertEquals(Arrays.asList("logRoleLevel 12 3", "invoke hw_api_eventLog {hw_param_log_eventName=achieve_level10}",
                "logRoleLevel 12 3", "invoke hw_api_eventLog {hw_param_log_eventName=pass_2-3}",
                "logCreateRole r1 Hero 3 S3"), SsjjFNSDK.calls);
    }

    @Test
    public void openUriShareAndEmailGoToTheSystem() throws Exception {
        MainActivity activity = AppRig.start();
        JSBridge page = AppRig.page(activity);
        page.openURI("", "{\"uri\":\"https://example.com/news\"}");
        // The view intent may be started from posted work, hence the wait.
        AppRig.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/news", view.getDataString());

        page.shareMessage("onShare", "{\"uri\":\"https://example.com/invite\"}");
        // The share answers the callback with true and starts a chooser that wraps the ACTION_SEND
        // intent.
        assertEquals("javascript:onShare(true)", AppRig.awaitScript("javascript:onShare"));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("https://example.com/invite", send.getStringExtra(Intent.EXTRA_TEXT));

        page.sendEmail("", "help@example.com");
        AppRig.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:help@example.com", mail.getDataString());
    }

    @Test
    public void scoreGuideIsShownOncePerAccount() throws Exception {
        JSBridge page = AppRig.page(AppRig.start());
        page.login("", "");
        AppRig.awaitLogin();
        // Two requests for one account give a single praise guide.
        page.scoreHandle("");
        page.scoreHandle("");
        AppRig.await(() -> !AppRig.calls("invoke hw_api_storePraiseGuide").isEmpty());
        assertEquals(1, AppRig.calls("invoke hw_api_storePraiseGuide").size());

        // A new ANDROID_ID before switchAccount makes the next login a different player, who gets
        // a guide of their own.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a0b1c2d3e4f50617");
        PageShadow.scripts.clear();
        SsjjFNSDK.calls.clear();
        page.switchAccount("", "");
        AppRig.awaitLogin();
        page.scoreHandle("");
        page.scoreHandle("");
        AppRig.await(() -> !AppRig.calls("invoke hw_api_storePraiseGuide").isEmpty());
        assertEquals(1, AppRig.calls("invoke hw_api_storePraiseGuide").size());
    }

    @Test
    public void backSendsThePageEventAndASecondPressWithin500msOpensTheExitDialog() throws Exception {
        MainActivity activity = AppRig.start();
        // The 600 ms pause outlasts the 500 ms window, so the next press counts as a first press
        // again.
        activity.onBackPressed();
        Thread.sleep(600);
        PageShadow.scripts.clear();
        activity.onBackPressed();
        AppRig.awaitScript("javascript:backButtonEvent()");
        // A second press within 500 ms opens the exit dialog instead of sending the event.
        activity.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(exit.isShowing());
        assertEquals(activity.getString(R.string.exit_message), shadowOf(exit).getMessage().toString());
        assertEquals(activity.getString(R.string.exit_title), shadowOf(exit).getTitle().toString());
        assertEquals(activity.getString(R.string.exit_ok), exit.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppRig.await(() -> !exit.isShowing());
        // Cancelling adds no script, so only the one backButtonEvent line is present.
        assertEquals(1, PageShadow.scripts.size());

        Thread.sleep(600);
        activity.onBackPressed();
        // After the window has passed, a press sends the event again and the activity stays open.
        assertEquals(2, PageShadow.scripts.size());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void exitGameFinishesAndExits() throws Exception {
        MainActivity activity = AppRig.start();
        SecurityManager before = System.getSecurityManager();
        // The manager allows every permission but turns System.exit into a SecurityException
        // carrying the status, so the test survives and sees exit 0.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        String exited = null;
        try {
            AppRig.page(activity).exitGame("");
            AppRig.await(activity::isFinishing);
        } catch (SecurityException e) {
            exited = e.getMessage();
        } finally {
            // Restored in the finally so later tests run with the previous manager.
            System.setSecurityManager(before);
        }
        assertEquals("exit 0", exited);
        assertTrue(activity.isFinishing());
        // Exiting sends no JavaScript to the page.
        assertNull(AppRig.script("javascript:"));
    }
}
