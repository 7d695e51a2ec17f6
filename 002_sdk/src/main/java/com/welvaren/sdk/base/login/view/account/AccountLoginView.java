/*
 * Account and password screen whose submit goes to AccountLoginPresenter with ACTION_LOGIN (1000).
 */
package com.welvaren.sdk.base.login.view.account;

import android.content.Context;

import com.welvaren.sdk.StringResources;
import com.welvaren.sdk.base.login.presenter.AccountLoginPresenter;
import com.welvaren.sdk.base.login.view.FormView;

/** The account and password sign-in screen. */
public class AccountLoginView extends FormView {

    private final AccountLoginPresenter presenter;

    public AccountLoginView(Context ctx) {
        super(ctx, true, StringResources.get("登录"));
        // super runs first and builds the fields, so the presenter receives a view with its inputs
        // already in place.
        presenter = new AccountLoginPresenter(ctx, this);
    }

    @Override
    protected void onSubmit(String account, String password) {
        presenter.submitLogin(ACTION_LOGIN, account, password);
    }
}
