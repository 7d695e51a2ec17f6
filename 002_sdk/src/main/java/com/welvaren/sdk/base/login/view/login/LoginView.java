/*
 * Screen whose submit sends ACTION_LOGIN and the trimmed account and password to LoginPresenter;
 * its button shows the sign-in text on every screen.
 */
package com.welvaren.sdk.base.login.view.login;

import android.content.Context;

import com.welvaren.sdk.StringResources;
import com.welvaren.sdk.base.login.presenter.LoginPresenter;
import com.welvaren.sdk.base.login.view.FormView;

/** The sign-in (or, on a register screen, registration) screen. */
public class LoginView extends FormView {

    private final LoginPresenter presenter;

    public LoginView(Context ctx) {
        super(ctx, true, StringResources.get("登录"));
        presenter = new LoginPresenter(ctx, this);
    }

    @Override
    protected void onSubmit(String account, String password) {
        presenter.submitLogin(ACTION_LOGIN, account, password);
    }
}
