/*
 * Drives LoginPresenter against the server set up through LoginTestBase and checks what
 * LoginManager keeps after each answer. The tests cover refusals, which must save nothing; two
 * sign-ins and the last-login key as accounts are removed; and the saved session used by a login
 * click until logout or a server refusal. Waits go through the base class's await helpers, because
 * answers come back on the main thread.
 */
package com.welvaren.sdk.base.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.welvaren.sdk.base.login.presenter.LoginPresenter;
import com.welvaren.sdk.base.login.view.FormView;
import com.welvaren.sdk.base.login.view.login.LoginView;
import com.welvaren.sdk.base.model.Account;

import org.junit.Test;

/** LoginManager's answers: refusals, the saved accounts and last-login key, auto login and logout. */
public class LoginManagerAnswersTest extends LoginTestBase {

    private LoginPresenter presenter() {
        // Each test gets its own view with the agreement ticked before the presenter is built.
        LoginView view = new LoginView(activity);
        view.agreement.setChecked(true);
        return new LoginPresenter(activity, view);
    }

    @Test
    public void refusedSignInsLeaveNoUser() throws Exception {
        LoginPresenter presenter = presenter();
        // A wrong password for a known name and a name the server does not know each expect their
        // own refusal text.
        presenter.submitLogin(FormView.ACTION_LOGIN, "player1", "wrong-secret");
        awaitToast("wrong password");
        presenter.submitLogin(FormView.ACTION_LOGIN, "nobody-here", "secret1");
        awaitToast("no such account");
        // With loginType set to 1002, the known name and correct password expect "account already
        // exists".
        LoginManager.loginType = 1002;
        presenter.submitLogin(FormView.ACTION_LOGIN, "player1", "secret1");
        awaitToast("account already exists");
        // None of the three refusals may leave a token or a saved account.
        assertNull(user().token);
        assertTrue(presenter.getAccountList().isEmpty());
    }

    @Test
    public void savedAccountsAndLastLoginKey() throws Exception {
        LoginPresenter presenter = presenter();
        AccountStore store = LoginManager.getInstance().getAccountStore();
        presenter.submitLogin(FormView.ACTION_LOGIN, "player1", "secret1");
        // Waits for the first sign-in's token before the second submission.
        await(() -> user().token != null);
        String other = newName();
        LoginManager.loginType = 1002;
        presenter.submitLogin(FormView.ACTION_LOGIN, other, "secret2");
        // Waits on the user name, because the token is already non-null from the first sign-in.
        await(() -> other.equals(user().userName));
        assertEquals(other, store.getAccount(AccountStore.lastLoginKey).userName);
        // Both accounts are kept, and the last-login key points at the most recent one.
        assertEquals(2, presenter.getAccountList().size());

        // Removing another account keeps the last login; removing that one clears it.
        presenter.removeAccount(AccountStore.findAccount(presenter.getAccountList(), "PLAYER1"));
        assertEquals(other, store.getAccount(AccountStore.lastLoginKey).userName);
        presenter.removeAccount(AccountStore.findAccount(presenter.getAccountList(), other));
        assertNull(store.getAccount(AccountStore.lastLoginKey));
        // An empty list also shows that the "PLAYER1" lookup found player1's entry, so the match
        // ignores case.
        assertTrue(presenter.getAccountList().isEmpty());
    }

    @Test
    public void startLoginUsesLastSessionUntilLogoutOrRefusal() throws Exception {
        LoginPresenter presenter = presenter();
        presenter.submitLogin(FormView.ACTION_LOGIN, "player1", "secret1");
        await(() -> user().token != null);
        String first = user().token;
        // With a saved session, the click signs in again without the form.
        presenter.onLoginClick();
        // Success shows as a token different from the first one, for the same user.
        await(() -> !first.equals(user().token));
        assertEquals("player1", user().userName);

        LoginManager.getInstance().logout();
        // Checked with no wait, so logout clears the token at once.
        assertNull(user().token);
        presenter.onLoginClick();
        // After logout the click shows the prompt toast instead of signing in.
        awaitToast("请输入用户名或邮箱");

        // A saved session the server no longer knows is refused and turns auto login off.
        AccountStore store = LoginManager.getInstance().getAccountStore();
        Account last = store.getAccount(AccountStore.lastLoginKey);
        // Same name and uid, but the saved token is replaced by "stale", and auto login is turned
        // back on.
        store.saveAccount(new Account(last.userName, last.uid, "stale"), AccountStore.lastLoginKey);
        LoginManager.getInstance().setAutoLogin(true);
        presenter.onLoginClick();
        awaitToast("session expired, sign in again");
        presenter.onLoginClick();
        awaitToast("请输入用户名或邮箱");
        // The refused session leaves no token behind.
        assertFalse(user().token != null);
    }
}
