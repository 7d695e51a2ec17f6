/*
 * Screen with one account field and no password; its submit sends code 1006 and the account to
 * ForgetPsdPresenter.
 */
package com.welvaren.sdk.base.login.view.forget;

import android.content.Context;

import com.welvaren.sdk.StringResources;
import com.welvaren.sdk.base.login.presenter.ForgetPsdPresenter;
import com.welvaren.sdk.base.login.view.FormView;

/** The forgotten-password screen: the account to send the password mail for. */
public class ForgetPsdView extends FormView {

    private final ForgetPsdPresenter presenter;

    public ForgetPsdView(Context ctx) {
        super(ctx, false, StringResources.get("发送信件"));
        presenter = new ForgetPsdPresenter(ctx, this);
    }

    @Override
    protected void onSubmit(String account, String password) {
        // The account is passed as both text arguments; password is always null on this screen.
        presenter.sendResetEmail(1006, account, account);
    }
}
