package com.welvaren.sdk.base.login.presenter;

import android.os.Bundle;

import com.welvaren.net.DialogError;
import com.welvaren.net.WelvarenDialogListener;
import com.welvaren.net.WelvarenException;
import com.welvaren.sdk.base.login.LoginManager;
import com.welvaren.sdk.EventLogger;

public class LoginPresenter$LoginWelvarenDialogListenerImpl implements WelvarenDialogListener {
    private WelvarenDialogListener listener;
    LoginPresenter presenter;

    LoginPresenter$LoginWelvarenDialogListenerImpl(LoginPresenter loginPresenter, WelvarenDialogListener welvarenDialogListener) {
        this.presenter = loginPresenter;
        this.listener = welvarenDialogListener;
    }

    @Override
    public void onCancel() {
        // The listener may be null; in that case the callback is dropped.
        if (this.listener != null) {
            listener.onCancel();
        }
    }

    @Override
    public void onComplete(Bundle values) {
        // Same choice as the other listener: 1100 logs the guest bind event and all other types
        // log the login event. Completion then goes to handleResult with code 1101, not to the
        // listener.
        if (LoginManager.loginType == 1100) {
            EventLogger.log(presenter.context, "guest_04", "guest_fb_bind_succeed", "");
        } else {
            EventLogger.log(presenter.context, "login_101", "login_fb_succeed", "");
        }
        LoginManager.getInstance().handleResult(1101, null, values);
    }

    @Override
    public void onError(DialogError e) {
        if (this.listener != null) {
            listener.onError(e);
        }
    }

    @Override
    public void onWelvarenException(WelvarenException e) {
        if (this.listener != null) {
            listener.onWelvarenException(e);
        }
    }
}
