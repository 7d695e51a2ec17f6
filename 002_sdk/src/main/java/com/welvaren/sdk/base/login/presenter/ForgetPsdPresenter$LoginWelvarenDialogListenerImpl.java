package com.welvaren.sdk.base.login.presenter;

import android.os.Bundle;

import com.welvaren.net.DialogError;
import com.welvaren.net.WelvarenDialogListener;
import com.welvaren.net.WelvarenException;
import com.welvaren.sdk.base.login.LoginManager;
import com.welvaren.sdk.EventLogger;

/**
 * 用以处理从邮箱（外链）登录返回后的各回调方法
 */
public class ForgetPsdPresenter$LoginWelvarenDialogListenerImpl implements WelvarenDialogListener {
    final ForgetPsdPresenter presenter;
    private WelvarenDialogListener baseWelvarenDialogListener;

    ForgetPsdPresenter$LoginWelvarenDialogListenerImpl(ForgetPsdPresenter forgetPsdPresenter, WelvarenDialogListener welvarenDialogListener) {
        this.presenter = forgetPsdPresenter;
        this.baseWelvarenDialogListener = welvarenDialogListener;
    }

    @Override
    public void onCancel() {
        // The wrapped listener may be null; cancel, error and exception callbacks are passed on
        // only when it is present.
        if (this.baseWelvarenDialogListener != null) {
            baseWelvarenDialogListener.onCancel();
        }
    }

    @Override
    public void onComplete(Bundle values) {
        // Login type 1100 logs the guest bind event and anything else logs the login event.
        // Completion is then always handed to LoginManager with code 1101 and is never passed to
        // the wrapped listener.
        if (LoginManager.loginType == 1100) {
            EventLogger.log(presenter.context, "guest_04",
                    "guest_fb_bind_succeed", "");
        } else {
            EventLogger.log(presenter.context, "login_101",
                    "login_fb_succeed", "");
        }
        LoginManager.getInstance().handleResult(1101, null, values);
    }

    @Override
    public void onError(DialogError e) {
        if (this.baseWelvarenDialogListener != null) {
            baseWelvarenDialogListener.onError(e);
        }
    }

    @Override
    public void onWelvarenException(WelvarenException e) {
        if (this.baseWelvarenDialogListener != null) {
            baseWelvarenDialogListener.onWelvarenException(e);
        }
    }
}
