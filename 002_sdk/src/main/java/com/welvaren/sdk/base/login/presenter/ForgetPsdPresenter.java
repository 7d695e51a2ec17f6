/*
 * Drives the forgotten-password flow. It validates the account before asking LoginManager to mail
 * a reset message. It also opens a web dialog on the mail service inferred from the account's
 * domain. That page address comes from two JSON configuration entries read through ConfigReader: a
 * map from domain to page, or, when the domain is not in the map, a search template with the
 * domain substituted in. The dialog's results go through the nested listener, which logs an event
 * and passes the returned bundle to LoginManager.handleResult with code 1101.
 */
package com.welvaren.sdk.base.login.presenter;

import android.content.Context;
import android.os.Bundle;

import com.welvaren.net.DialogError;
import com.welvaren.net.WelvarenDialogListener;
import com.welvaren.net.WelvarenException;
import com.welvaren.sdk.EventLogger;
import com.welvaren.sdk.StringResources;
import com.welvaren.sdk.base.util.ConfigReader;
import com.welvaren.sdk.base.util.UiHelper;
import android.text.TextUtils;
import com.welvaren.sdk.base.login.LoginManager;
import com.welvaren.sdk.base.login.MailConfig;
import com.welvaren.sdk.base.login.view.forget.ForgetPsdView;
import com.welvaren.sdk.base.ui.SdkBrand;
import com.welvaren.sdk.base.ui.WebDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPsdPresenter {
    Context context;
    private ForgetPsdView loginView;

    public ForgetPsdPresenter(Context ctx, ForgetPsdView view) {
        this.context = ctx;
        this.loginView = view;
    }

    public void sendResetEmail(int action, String account, String email) {
        // The action is stored on the shared LoginManager before validation, so it changes even
        // when the account is empty and no mail is sent.
        LoginManager.getInstance().action = action;
        if (TextUtils.isEmpty(account)) {
            // The same toast message gets a different product name depending on the configured
            // brand name.
            if ("NetFun".equals(SdkBrand.getInstance().getBrandName()))
                UiHelper.showToast(this.context, String.format(StringResources.get("请输入%s手游会员账号"), "Brightway"));
            else
                UiHelper.showToast(this.context, String.format(StringResources.get("请输入%s手游会员账号"), "Northstar"));
            loginView.accountInput.editText.requestFocus();
        } else {
            LoginManager.getInstance().showProgress(StringResources.get("正在发送信件"));
            LoginManager.getInstance().sendPasswordMail(account);
        }
    }

    public void openMailLogin(String account, int loginType, WelvarenDialogListener listener) {
        ConfigReader helper = new ConfigReader(this.context);
        String mailProtocolSrc = helper.read(this.context, MailConfig.domainUrls);
        //获取邮箱地址
        String mailProtocolSrcUrl = "http://www.126.com/";
        try {
            JSONObject mailProtocolJson = new JSONObject(mailProtocolSrc);
            String protocolKey = "";
            if (!"".equals(account) && account != null && account.contains("@")) {
                protocolKey = account.split("@")[1];
            }
            if (mailProtocolJson.has(protocolKey)) {
                mailProtocolSrcUrl = mailProtocolJson.getString(protocolKey);
            } else {
                String mailDomainListSrc = helper.read(this.context, MailConfig.searchUrls);
                JSONObject mailDomainJson = new JSONObject(mailDomainListSrc);
                if (mailDomainJson != null) {
                    // Only the first entry of the search object is read, and its ${query_word}
                    // placeholder is replaced by the domain key.
                    mailProtocolSrcUrl = mailDomainJson.getString(mailDomainJson.keys().next());
                    mailProtocolSrcUrl = mailProtocolSrcUrl.replace("${query_word}", protocolKey);
                } else {
                    mailProtocolSrcUrl = "http://www.126.com/";
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The dialog is shown whether or not parsing succeeded, using the default page when it did
        // not.
        new WebDialog(this.context, mailProtocolSrcUrl, new LoginWelvarenDialogListenerImpl(this, listener)).show("", StringResources.get("信箱登录"));
    }

    /**
     * 用以处理从邮箱（外链）登录返回后的各回调方法
     */
    public static class LoginWelvarenDialogListenerImpl implements WelvarenDialogListener {
        final ForgetPsdPresenter presenter;
        private WelvarenDialogListener baseWelvarenDialogListener;

        LoginWelvarenDialogListenerImpl(ForgetPsdPresenter forgetPsdPresenter, WelvarenDialogListener welvarenDialogListener) {
            this.presenter = forgetPsdPresenter;
            this.baseWelvarenDialogListener = welvarenDialogListener;
        }

        @Override
        public void onCancel() {
            if (this.baseWelvarenDialogListener != null) {
                baseWelvarenDialogListener.onCancel();
            }
        }

        @Override
        public void onComplete(Bundle values) {
            // Login type 1100 logs a guest-binding event and any other type logs a login event.
            // Either way the bundle is forwarded with result code 1101, and the wrapped listener
            // is not called.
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
}
