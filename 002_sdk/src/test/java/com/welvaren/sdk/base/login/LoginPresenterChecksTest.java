/*
 * Drives AccountLoginPresenter and LoginPresenter through submitLogin and their other entry
 * points, and checks which check fires first by reading toasts, focused fields, the URL loaded in
 * the latest dialog's WebView, logged events and the shared UserInfo. Each test builds a view on
 * the activity from LoginTestBase and a presenter over that view. The agreement checkbox starts
 * unchecked, so most actions are refused until a test ticks it, and that fixes the order of the
 * assertions. Server round trips are awaited with await or awaitToast, while local checks are
 * asserted right after the call.
 */
package com.welvaren.sdk.base.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Bundle;

import com.welvaren.net.DialogError;
import com.welvaren.net.WelvarenDialogListener;
import com.welvaren.net.WelvarenException;
import com.welvaren.sdk.EventLogger;
import com.welvaren.sdk.base.login.presenter.AccountLoginPresenter;
import com.welvaren.sdk.base.login.presenter.LoginPresenter;
import com.welvaren.sdk.base.login.view.FormView;
import com.welvaren.sdk.base.login.view.account.AccountLoginView;
import com.welvaren.sdk.base.login.view.login.LoginView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The presenters' checks in their order, and LoginPresenter's action codes and screens. */
public class LoginPresenterChecksTest extends LoginTestBase {

    /**
     * 26 letters plus 6 digits make 32 characters, which the length check accepts; LONG + "7" is
     * 33 characters and is refused.
     */
    private static final String LONG = "abcdefghijklmnopqrstuvwxyz123456";

    @Test
    public void accountLoginChecksInOrder() throws Exception {
        AccountLoginView view = new AccountLoginView(activity);
        activity.setContentView(view);
        AccountLoginPresenter presenter = new AccountLoginPresenter(activity, view);

        // Action 1300 opens the agreement page from the server base URL even while the box is
        // unchecked, so it is the one action that gets past the agreement check.
        presenter.submitLogin(1300, "", "");
        assertEquals(server.baseUrl() + "user/aggreement", latestUrl());
        // With the box still unchecked, a normal login stops at the agreement check before either
        // field is read.
        presenter.submitLogin(FormView.ACTION_LOGIN, "player1", "secret1");
        assertEquals(AGREE, ShadowToast.getTextOfLatestToast());

        view.agreement.setChecked(true);
        // Once the box is ticked the checks run in this order: account present, then password
        // present, then password length; each failure toasts and moves focus to the field at
        // fault.
        presenter.submitLogin(FormView.ACTION_LOGIN, "", "secret1");
        assertEquals("请输入用户名或邮箱", ShadowToast.getTextOfLatestToast());
        assertTrue(view.accountInput.editText.isFocused());
        presenter.submitLogin(FormView.ACTION_LOGIN, "player1", "");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        assertTrue(view.passwordInput.editText.isFocused());
        // 5 characters is one below the accepted range and 33 is one above; the toast is reset so
        // that a toast left from the previous pass cannot satisfy the assertion.
        for (String bad : new String[] {"12345", LONG + "7"}) {
            ShadowToast.reset();
            presenter.submitLogin(FormView.ACTION_LOGIN, "player1", bad);
            assertEquals("请输入6-32位密码", ShadowToast.getTextOfLatestToast());
        }
        // No token yet shows that the refused passwords never reached the server.
        assertNull(user().token);
        // 32 characters pass the check and reach the server, which refuses them.
        presenter.submitLogin(FormView.ACTION_LOGIN, "player1", LONG);
        awaitToast("wrong password");
    }

    /**
     * useFixedProtocolUrl makes action 1300 load a fixed agreement URL rather than one built from
     * the server base, and the action code is kept on the LoginManager singleton.
     */
    @Test
    public void loginPresenterActionCodesInOrder() throws Exception {
        LoginView view = new LoginView(activity);
        LoginPresenter presenter = new LoginPresenter(activity, view);
        LoginManager.useFixedProtocolUrl = true;
        presenter.submitLogin(1300, "", "");
        assertEquals("http://terms.example/service/202001/04-1253.html", latestUrl());
        assertEquals(1300, LoginManager.getInstance().action);
        presenter.submitLogin(1006, "", "");
        assertEquals(AGREE, ShadowToast.getTextOfLatestToast());

        view.agreement.setChecked(true);
        // The name argument is empty, so the reset mail goes to currentAccount, as the server's
        // toast naming player1 shows.
        LoginManager.currentAccount = "player1";
        presenter.submitLogin(1006, "", "");
        awaitToast("password mail sent for player1");

        view.accountInput.editText.setText("nobody");
        view.passwordInput.editText.setText("secret");
        // Action 1001 with a name the presenter holds no saved account for toasts a request to
        // sign in again and empties both inputs.
        presenter.submitLogin(1001, "nobody", "");
        assertEquals("请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals("", view.accountInput.editText.getText().toString());
        assertEquals("", view.passwordInput.editText.getText().toString());

        // A 3-character password is logged as a registration event when loginType is 1002 and as a
        // login event when it is 0; the contains check catches a missing reg_30, whose index of -1
        // would otherwise pass the order comparison.
        LoginManager.loginType = 1002;
        presenter.submitLogin(FormView.ACTION_LOGIN, "someone", "123");
        LoginManager.loginType = 0;
        presenter.submitLogin(FormView.ACTION_LOGIN, "someone", "123");
        String events = ShadowLog.getLogsForTag(EventLogger.TAG).toString();
        assertTrue(events, events.indexOf("reg_30 reg_name_check_psw_failed") < events.indexOf("login_03 login_check_psw_failed"));
        assertTrue(events.contains("reg_30"));
    }

    @Test
    public void loginPresenterNeedsAgreementForEveryEntry() throws Exception {
        LoginView view = new LoginView(activity);
        LoginPresenter presenter = new LoginPresenter(activity, view);
        // All four entry points stop at the agreement check: four toasts, no dialog opened and no
        // user signed in.
        presenter.onLoginClick();
        presenter.facebookSignIn2(1005);
        presenter.googleSignIn(1005);
        presenter.openLoginScreen(1);
        assertEquals(4, ShadowToast.shownToastCount());
        assertEquals(AGREE, ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(user().userName);

        view.agreement.setChecked(true);
        // After the box is ticked, facebookSignIn2 signs in a user whose name starts with
        // "facebook:" and records 1005 as facebookLoginWay.
        presenter.facebookSignIn2(1005);
        await(() -> user().userName != null && user().userName.startsWith("facebook:"));
        assertEquals(1005, LoginManager.facebookLoginWay);

        // The account center URL carries the token from the Facebook sign-in just made, so this
        // step has to come after it.
        presenter.openAccountCenter();
        assertTrue(latestUrl().startsWith(server.baseUrl() + "user/center?"));
        assertTrue(latestUrl().contains("oauth_token=" + user().token));

        // openLoginScreen(7) shows a WebView whose completion URL is parsed into UserInfo;
        // redirect hands that URL to the page's WebViewClient.
        presenter.openLoginScreen(7);
        redirect("welvaren://complete?uid=5&token=scanned&user_name=scanner");
        assertEquals("scanner", user().userName);
    }

    @Test
    public void loginPresenterCancelAndPeriodicLog() {
        LoginView view = new LoginView(activity);
        LoginPresenter presenter = new LoginPresenter(activity, view);
        // A one-element array lets the anonymous listener record the call, because a captured
        // local must be effectively final.
        boolean[] cancelled = new boolean[1];
        presenter.cancelLogin(new WelvarenDialogListener() {
            public void onCancel() {
                cancelled[0] = true;
            }

            public void onComplete(Bundle values) {
            }

            public void onError(DialogError e) {
            }

            public void onWelvarenException(WelvarenException e) {
            }
        });
        assertTrue(cancelled[0]);

        // periodicLog shows nothing on its first four calls; the fifth opens the SDK info dialog,
        // whose message includes the server id.
        for (int i = 0; i < 4; i++) {
            presenter.periodicLog();
        }
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        presenter.periodicLog();
        AlertDialog info = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(info.isShowing());
        assertEquals("Welvaren SDK", shadowOf(info).getTitle().toString());
        assertTrue(shadowOf(info).getMessage().toString().contains("serverId: 1"));
    }
}
