package com.welvaren.sdk.base.login.presenter;

import android.content.Context;

import com.welvaren.net.WelvarenDialogListener;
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

    /**
     * The action is stored on LoginManager before the account is checked, so it is set even when
     * the empty-account toast is shown.
     */
    public void sendResetEmail(int action, String account, String email) {
        LoginManager.getInstance().action = action;
        if (TextUtils.isEmpty(account)) {
            // Only the platform name "NetFun" gets the first brand in the prompt; every other
            // name, null included, gets the second.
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

    public void openMailLogin(String account, int loginType, WelvarenDialogListener WelvarenDialogListener) {
        ConfigReader helper = new ConfigReader(this.context);
        String mailProtocolSrc = helper.read(this.context, MailConfig.domainUrls);
        //获取邮箱地址
        String mailProtocolSrcUrl = "http://www.126.com/";
        try {
            JSONObject mailProtocolJson = new JSONObject(mailProtocolSrc);
            String protocolKey = "";
            if (!"".equals(account) && account != null && account.contains("@")) {
                // Only the text between the first and second '@' becomes the key, so "a@b@c" gives
                // "b".
                protocolKey = account.split("@")[1];
            }
            if (mailProtocolJson.has(protocolKey)) {
                mailProtocolSrcUrl = mailProtocolJson.getString(protocolKey);
            } else {
                String mailDomainListSrc = helper.read(this.context, MailConfig.searchUrls);
                JSONObject mailDomainJson = new JSONObject(mailDomainListSrc);
                if (mailDomainJson != null) {
                    // Only the first key the iterator returns is used; any other search entries
                    // are ignored.
                    mailProtocolSrcUrl = mailDomainJson.getString((String) mailDomainJson.keys().next());
                    mailProtocolSrcUrl = mailProtocolSrcUrl.replace("${query_word}", protocolKey);
                } else {
                    mailProtocolSrcUrl = "http://www.126.com/";
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new WebDialog(this.context, mailProtocolSrcUrl, new ForgetPsdPresenter$LoginWelvarenDialogListenerImpl(this, WelvarenDialogListener)).show("", StringResources.get("信箱登录"));
    }
}
