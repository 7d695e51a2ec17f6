/*
 * Runs each sign-in presenter against the local SdkServer and then checks the UserInfo held by the
 * LoginManager singleton. The presenters send their requests in the background, so each test waits
 * with await for the token, user name or toast to change before it asserts. The presenters also
 * read and write LoginManager's static fields, such as loginType and the Facebook and Google login
 * ways, which LoginTestBase resets before every test.
 */
package com.welvaren.sdk.base.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.welvaren.sdk.base.login.presenter.AccountLoginPresenter;
import com.welvaren.sdk.base.login.presenter.ForgetPsdPresenter;
import com.welvaren.sdk.base.login.presenter.LoginPresenter;
import com.welvaren.sdk.base.login.presenter.ThirdPartyLoginPresenter;
import com.welvaren.sdk.base.login.view.FormView;
import com.welvaren.sdk.base.login.view.account.AccountLoginView;
import com.welvaren.sdk.base.login.view.forget.ForgetPsdView;
import com.welvaren.sdk.base.login.view.login.LoginView;
import com.welvaren.sdk.base.model.Account;

import org.junit.Test;

/** One test for each of the SDK's sign-in presenters. */
public class LoginPresentersTest extends LoginTestBase {

    /**
     * The server answers player1/secret1 with uid 10001; the agreement box is ticked first so that
     * the presenter goes straight to the request.
     */
    @Test
    public void accountLoginPresenterSignsInAtServer() throws Exception {
        AccountLoginView view = new AccountLoginView(activity);
        view.agreement.setChecked(true);
        new AccountLoginPresenter(activity, view).submitLogin(FormView.ACTION_LOGIN, "player1", "secret1");
        await(() -> user().token != null);
        assertEquals("player1", user().userName);
        assertEquals("10001", user().uid);
    }

    @Test
    public void loginPresenterRegistersThenSignsInWithSavedAccount() throws Exception {
        LoginView view = new LoginView(activity);
        view.agreement.setChecked(true);
        LoginPresenter presenter = new LoginPresenter(activity, view);
        // newName gives a fresh name, so registration does not run into an existing account.
        String name = newName();
        // openNameRegister switches LoginManager to name registration, so the following
        // ACTION_LOGIN registers the name instead of signing in.
        LoginManager.getInstance().openNameRegister();
        presenter.submitLogin(FormView.ACTION_LOGIN, name, "secret12");
        await(() -> user().token != null);
        assertEquals(name, user().userName);

        String first = user().token;
        // After logout, action 1001 signs in again from the saved account without a password; the
        // upper-cased name still finds that account, and the server issues a new token.
        LoginManager.getInstance().logout();
        presenter.submitLogin(1001, name.toUpperCase(), null);
        await(() -> user().token != null);
        assertEquals(name, user().userName);
        assertTrue(!first.equals(user().token));
        // The account just registered heads the presenter's saved-account list.
        assertEquals(name, ((Account) presenter.getAccountList().get(0)).userName);
    }

    @Test
    public void forgetPsdPresenterSendsMailAndMailLoginCompletes() throws Exception {
        ForgetPsdView view = new ForgetPsdView(activity);
        ForgetPsdPresenter presenter = new ForgetPsdPresenter(activity, view);
        // The presenter leaves 1006 as LoginManager's action once the server toast arrives.
        presenter.sendResetEmail(1006, "player1", "player1");
        awaitToast("password mail sent for player1");
        assertEquals(1006, LoginManager.getInstance().action);

        // gmail.com maps to its webmail page; an unlisted domain such as rare.example becomes a
        // Bing search for that domain.
        presenter.openMailLogin("someone@gmail.com", 0, null);
        assertEquals("https://mail.google.com/", latestUrl());
        presenter.openMailLogin("someone@rare.example", 0, null);
        assertEquals("https://www.bing.com/search?q=rare.example", latestUrl());
        // The mail-login WebView completes the sign-in from the uid, token and user_name in its
        // redirect URL.
        redirect("welvaren://complete?uid=77&token=tok77&user_name=mailer");
        assertEquals("mailer", user().userName);
        assertEquals("tok77", user().token);
    }

    @Test
    public void thirdPartyPresenterHandlesEachCode() throws Exception {
        ThirdPartyLoginPresenter presenter = new ThirdPartyLoginPresenter(activity);
        // Codes 1200 and 1201 both set loginType to 1002; it is reset in between so that the
        // second call is shown to set it as well.
        presenter.handleLoginAction(1200, null);
        assertEquals(1002, LoginManager.loginType);
        LoginManager.loginType = 0;
        presenter.handleLoginAction(1201, null);
        assertEquals(1002, LoginManager.loginType);

        // Codes 1202 and 1203 sign in through Facebook and Google, and each records 1003 as its
        // login way.
        presenter.handleLoginAction(1202, null);
        await(() -> user().userName != null && user().userName.startsWith("facebook:"));
        assertEquals(1003, LoginManager.facebookLoginWay);
        presenter.handleLoginAction(1203, null);
        await(() -> user().userName.startsWith("google:"));
        assertEquals(1003, LoginManager.googleLoginWay);

        // Code 1204 opens the scan-login page from the server base URL.
        presenter.handleLoginAction(1204, null);
        assertTrue(latestUrl().startsWith(server.baseUrl() + "user/scan_login?"));

        boolean[] called = new boolean[1];
        // Code 1007 runs the callback it is given; code 1008 leaves no token set.
        presenter.handleLoginAction(1007, () -> called[0] = true);
        assertTrue(called[0]);
        presenter.handleLoginAction(1008, null);
        assertNull(user().token);
    }
}
