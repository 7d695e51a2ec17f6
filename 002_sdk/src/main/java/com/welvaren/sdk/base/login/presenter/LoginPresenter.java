/*
 * Backs the main login screen. Most entry points first check the view's agreement checkbox and
 * show a toast if it is unchecked. They then delegate to the LoginManager singleton, or to
 * WelvarenSDK for Facebook and Google sign-in. submitLogin is the shared form handler: it picks a
 * branch by action code before validating the account and password. The presenter also removes
 * saved accounts from AccountStore, opens the account center, and shows an SDK details alert on
 * every fifth periodicLog call.
 */
package com.welvaren.sdk.base.login.presenter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.welvaren.net.DialogError;
import com.welvaren.net.WelvarenDialogListener;
import com.welvaren.net.WelvarenException;
import com.welvaren.sdk.WelvarenSDK;
import com.welvaren.sdk.StringResources;
import com.welvaren.sdk.base.model.SdkInfo;
import com.welvaren.sdk.base.model.Account;
import com.welvaren.sdk.base.user.center.AccountCenter;
import com.welvaren.sdk.base.util.UiHelper;
import android.text.TextUtils;
import com.welvaren.sdk.base.login.LoginManager;
import com.welvaren.sdk.base.login.AccountStore;
import com.welvaren.sdk.base.login.view.login.LoginView;
import com.welvaren.sdk.base.ui.WebDialog;
import com.welvaren.sdk.EventLogger;
import com.welvaren.sdk.DialogHelper;
import com.welvaren.sdk.ServerUrls;

import java.util.ArrayList;

public class LoginPresenter {

    private SdkInfo sdkInfo;
    Context context;

    private LoginView loginView;
    /**
     * Counts periodicLog calls since construction or since the last resetCallCount.
     */
    int callCount = 0;

    public LoginPresenter(Context ctx, LoginView view) {
        this.context = ctx;
        this.loginView = view;
        // Captured from LoginManager's static field at construction, so logSdkInfo uses the value
        // present then and shows nothing if it was null.
        this.sdkInfo = LoginManager.sdkInfo;
    }

    /**
     * Same inclusive 6-to-32 length rule as the account form; null input would throw.
     */
    private boolean isPasswordValid(String p) {
        if (p.length() >= 6 && p.length() <= 32) {
            return true;
        }

        return false;
    }

    private void logSdkInfo(){
        if(sdkInfo != null){
            // Fields are concatenated with their labels even when null, so missing values print as
            // null. The same text goes to logcat and to an alert dialog.
            String title = "" + sdkInfo.displayName;
            String content = "base: " + WelvarenSDK.SDK_VERSION;
            content += ("\nclientId: " + sdkInfo.clientId);
            content += ("\nserverId: " + sdkInfo.serverId);
            content += ("\nchannel_id: " + sdkInfo.channelId);
            content += ("\ndid: " + sdkInfo.deviceId);
            content += ("\nregister: " + sdkInfo.registerInfo);
            content += ("\nnetworkType: " + sdkInfo.networkType);
            content += ("\nappVersion: " + sdkInfo.appVersion);
            content += ("\nosVersion: " + sdkInfo.osVersion);
            content += ("\n: " + sdkInfo.extraInfo);
            content += ("\n" + sdkInfo.details);

            Log.i("", title + "\n" + content);

            DialogHelper.showAlert(context, title, content);
        }
    }

    public void onLoginClick() {
        if (!loginView.isAgreementChecked()) {
            UiHelper.showToast(this.context, StringResources.get("请先阅读会员规章和隐私协议，并将其选中"));
        } else {
            LoginManager.getInstance().startLogin();
        }
    }

    /**
     * @param loginWay 不同的登录方式
     */
    public void facebookSignIn2(int loginWay) {
        if (!loginView.isAgreementChecked()) {
            UiHelper.showToast(this.context, StringResources.get("请先阅读会员规章和隐私协议，并将其选中"));
        } else {
            // The chosen way is stored in LoginManager's static field and passed to facebookSignIn
            // after any existing Facebook session is logged out. The context must be an Activity,
            // or the cast throws.
            LoginManager.facebookLoginWay = loginWay;
            WelvarenSDK.getInstance().facebookLogout();
            WelvarenSDK.getInstance().facebookSignIn((Activity) this.context, LoginManager.facebookLoginWay);
        }
    }

    /**
     *  @param action 从哪里调用
     * @param account 用户名
     * @param password 用户密码
     */
    public void submitLogin(int action, String account, String password) {
        // Recorded on LoginManager before any check, including for the terms request.
        LoginManager.getInstance().action = action;
        if (action == 1300) {
            // Action 1300 shows the service terms without validation, loaded from the server base
            // address or, when useFixedProtocolUrl is set, from a fixed page.
            if (!LoginManager.useFixedProtocolUrl) {
                String url = ServerUrls.baseUrl + "user/aggreement";
                new WebDialog(this.context, url, null)
                        .show("PROTOCOL", StringResources.get("服务条款"));
            } else {
                new WebDialog(this.context, "http://terms.example/service/202001/04-1253.html", null)
                        .show("PROTOCOL", StringResources.get("服务条款"));
            }
        } else if (!loginView.isAgreementChecked()) {
            UiHelper.showToast(this.context, StringResources.get("请先阅读会员规章和隐私协议，并将其选中"));
        } else if (action == 1006) {
            LoginManager.getInstance().showProgress(StringResources.get("正在发送信件"));
          LoginManager.getInstance().sendPasswordMail(LoginManager.currentAccount);
        } else if (TextUtils.isEmpty(account)) {
            UiHelper.showToast(this.context, StringResources.get("请输入用户名或邮箱"));
            loginView.accountInput.editText.requestFocus();
        } else if (action == 1001) {
          Account mAccount = AccountStore.findAccount(LoginManager.getInstance().getAccountList(), account);
            if (mAccount == null) {
                UiHelper.showToast(this.context, StringResources.get("请重新登录"));
                loginView.accountInput.editText.setText("");
                loginView.passwordInput.editText.setText("");
            } else {
              LoginManager.getInstance().loginWithAccount(mAccount, false, false);
            }
        } else if (TextUtils.isEmpty(password)) {
            UiHelper.showToast(this.context, StringResources.get("请输入密码"));
            loginView.passwordInput.editText.requestFocus();
        } else if (!this.isPasswordValid(password)) {
            // Login type 1002 records the failure as a registration password check; any other type
            // records it as a login password check.
            if (LoginManager.loginType == 1002) {
                EventLogger.log(this.context,
                        "reg_30",
                        "reg_name_check_psw_failed", "");
            } else {
                EventLogger.log(this.context,
                        "login_03",
                        "login_check_psw_failed", "");
            }
            UiHelper.showToast(this.context, StringResources.get("请输入6-32位密码"));
            loginView.passwordInput.editText.requestFocus();
        } else {// 检查通过，发起登录请求
          LoginManager.getInstance().login(loginView, action, account, password);
        }
    }

    /**
     * The optional listener hears of the cancel before LoginManager.close runs.
     */
    public void cancelLogin(WelvarenDialogListener listener) {
        if(listener != null){
            listener.onCancel();
        }
      LoginManager.getInstance().close();
    }

    /**
     * 删除账号，若与 lastLoginKey 下保存的账号相同则一并清除
     */
    public void removeAccount(Account account) {
      // Auto login is turned off even when account is null and nothing is removed.
      LoginManager.getInstance().setAutoLogin(false);
        AccountStore accountStore = LoginManager.getInstance().getAccountStore();
        if (account != null) {
            accountStore.removeAccount(account);
            Account autoLoginAccount = accountStore.getAccount(AccountStore.lastLoginKey);
            // Concatenation turns a null userName into text instead of throwing, and names match
            // ignoring case. A match clears the entry under lastLoginKey by saving null there.
            if (autoLoginAccount != null && ("" + account.userName).equalsIgnoreCase(autoLoginAccount.userName)) {
                accountStore.saveAccount(null, AccountStore.lastLoginKey);
            }
        }
    }

    // 每调用5次显示一次 SDK 信息
    public void periodicLog(){
        callCount++;
        // Calls 1 to 4 do nothing; calls 5, 10, 15 and so on show the info.
        if(callCount % 5 == 0){
            logSdkInfo();
        }
    }

    /**
     * @param loginWay 不同的登录方式
     */
    public void googleSignIn(int loginWay) {
        if (!loginView.isAgreementChecked()) {
            UiHelper.showToast(this.context, StringResources.get("请先阅读会员规章和隐私协议，并将其选中"));
        } else {
            LoginManager.googleLoginWay = loginWay;
            // Unlike the Facebook path, this one does no sign-out first, and the context must be
            // an Activity.
            WelvarenSDK.getInstance().googleSignInAccount((Activity) this.context);
        }
    }


    public void resetCallCount(){
        this.callCount = 0;
    }

    public void openLoginScreen(int requestCode) {
        if (!loginView.isAgreementChecked()) {
            UiHelper.showToast(this.context, StringResources.get("请先阅读会员规章和隐私协议，并将其选中"));
        } else {
          // Once the agreement is checked, scan login opens with code 1103.
          LoginManager.getInstance().openScanLogin(context, 1103);
        }
    }

    public void openAccountCenter() {
      AccountCenter.getInstance().open(context);
    }

    public ArrayList getAccountList() {
        return LoginManager.getInstance().getAccountList();
    }

    /**
     * Cancel, error and exception go to the wrapped listener when it is non-null. Completion logs
     * an event chosen by login type and passes the bundle to LoginManager.handleResult with 1101.
     */
    public static class LoginWelvarenDialogListenerImpl implements WelvarenDialogListener {
        private WelvarenDialogListener listener;
        LoginPresenter presenter;

        LoginWelvarenDialogListenerImpl(LoginPresenter loginPresenter, WelvarenDialogListener welvarenDialogListener) {
            this.presenter = loginPresenter;
            this.listener = welvarenDialogListener;
        }

        @Override
        public void onCancel() {
            if (this.listener != null) {
                listener.onCancel();
            }
        }

        @Override
        public void onComplete(Bundle values) {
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
}
