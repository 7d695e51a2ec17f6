/*
 * Validates the account login form and either shows a toast or hands the credentials to the shared
 * LoginManager singleton. The view supplies the agreement checkbox state and the input fields, and
 * focus moves to the first field that fails. Action 1300 skips all validation and opens the
 * service terms page in a WebDialog instead.
 */
package com.welvaren.sdk.base.login.presenter;

import android.content.Context;

import com.welvaren.sdk.StringResources;
import com.welvaren.sdk.base.util.UiHelper;
import android.text.TextUtils;
import com.welvaren.sdk.base.login.LoginManager;
import com.welvaren.sdk.base.login.view.account.AccountLoginView;
import com.welvaren.sdk.base.ui.WebDialog;
import com.welvaren.sdk.ServerUrls;

public class AccountLoginPresenter {

    private Context context;
    private AccountLoginView loginView;

    public AccountLoginPresenter(Context ctx,
                                 AccountLoginView view) {
        this.context = ctx;
        this.loginView = view;
    }

    /**
     * Accepts lengths 6 through 32 inclusive, so a 5-character password fails and a 32-character
     * one passes. A null argument would throw, so callers rule out empty input first.
     */
    private boolean isPasswordValid(String p) {
        if (p.length() >= 6 && p.length() <= 32) {
            return true;
        }

        return false;
    }

    /**
     * @param action 操作类型
     * @param account 用户账号
     * @param password 用户密码
     */
    public void submitLogin(int action, String account, String password) {

        // The checks run in a fixed order and stop at the first failure: terms request, agreement,
        // account, empty password, then password length. The login request is sent only when every
        // check passes.
        if (action == 1300) {
            String url = ServerUrls.baseUrl + "user/aggreement";
            new WebDialog(this.context, url, null)
                    .show("PROTOCOL", StringResources.get("服务条款"));
        } else if (!loginView.isAgreementChecked()) {
            UiHelper.showToast(this.context, StringResources.get("请先阅读会员规章和隐私协议，并将其选中"));
        } else if (TextUtils.isEmpty(account)) {
            UiHelper.showToast(this.context, StringResources.get("请输入用户名或邮箱"));
            loginView.accountInput.editText.requestFocus();
        } else if (TextUtils.isEmpty(password)) {
            UiHelper.showToast(this.context, StringResources.get("请输入密码"));
            loginView.passwordInput.editText.requestFocus();
        } else if (!this.isPasswordValid(password)) {
            UiHelper.showToast(this.context, StringResources.get("请输入6-32位密码"));
            loginView.passwordInput.editText.requestFocus();
        } else {// 检查通过，发起登录请求
            LoginManager.getInstance().accountLogin(loginView, account, password);
        }
    }

}
