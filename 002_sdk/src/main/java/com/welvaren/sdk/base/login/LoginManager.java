/*
 * Sends every sign-in path (password, registration, saved-session token, third party and scan)
 * through request. request posts to the SDK server with the common parameters and turns the JSON
 * answer into handleResult's code, msg and values. handleResult then passes third-party values on
 * to user/third_login, refuses the attempt with a toast, or stores the user, saves the account
 * under its name and lastLoginKey, and turns auto login on. State lives in static fields or on one
 * lazy singleton. TaskContext.context must be set before any call, since the toasts, dialogs and
 * both preference files use it.
 */
package com.welvaren.sdk.base.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.welvaren.net.DialogError;
import com.welvaren.net.ErrorMsg;
import com.welvaren.net.SsjjRequestCallBack;
import com.welvaren.net.WelvarenDialogListener;
import com.welvaren.net.WelvarenException;
import com.welvaren.sdk.ServerUrls;
import com.welvaren.sdk.StringResources;
import com.welvaren.sdk.base.device.DeviceInfo;
import com.welvaren.sdk.base.login.data.task.TaskContext;
import com.welvaren.sdk.base.login.view.account.AccountLoginView;
import com.welvaren.sdk.base.login.view.login.LoginView;
import com.welvaren.sdk.base.model.Account;
import com.welvaren.sdk.base.model.SdkInfo;
import com.welvaren.sdk.base.model.UserInfo;
import com.welvaren.sdk.base.ui.WebDialog;
import com.welvaren.sdk.base.util.UiHelper;
import com.welvaren.xutils.HttpUtils;
import com.welvaren.xutils.http.RequestParams;
import com.welvaren.xutils.http.client.HttpMethod;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Signs in at the SDK server and keeps the signed-in user and the saved accounts. Every answer
 * ends in handleResult.
 */
public class LoginManager {

    /**
     * Set to 1002 by the register openers; login reads it on every submit to choose the path.
     */
    public static int loginType;
    /**
     * googleLoginWay is the code WelvarenSDK passes to handleResult for Google sign-in; Facebook
     * sign-in takes its code from the caller.
     */
    public static int facebookLoginWay;
    public static int googleLoginWay;
    /**
     * Filled by the first FormView built, if still null.
     */
    public static SdkInfo sdkInfo;
    public static String currentAccount;
    public static boolean useFixedProtocolUrl;
    public static ParamsHelper paramsHelper = new ParamsHelper();
    /**
     * Null until a FormView is built; while it is null, addCommonParams sends no device
     * parameters.
     */
    public static DeviceInfo deviceInfo;

    /**
     * Marks an automatic token login, so a refusal can turn auto login off; it is kept apart from
     * the screens' codes such as 1000 and 1006.
     */
    private static final int AUTO = -1;
    private static LoginManager instance;

    /**
     * Code used by accountLogin and by manual token logins; it starts at 0.
     */
    public int action;
    /**
     * Never null: it starts empty and logout replaces it with an empty one.
     */
    private UserInfo userInfo = new UserInfo();
    private AccountStore accountStore;
    /**
     * Cache of the saved accounts, cleared by every getAccountStore call.
     */
    private ArrayList accountList;
    private ProgressDialog progress;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void accountLogin(AccountLoginView view, String account, String password) {
        // Always posts to user/login, using the field action as the code rather than a passed one.
        signIn("user/login", action, account, password);
    }

    /** Registers while loginType is 1002 (a register screen is open), else signs in. */
    public void login(LoginView view, int action, String account, String password) {
        // Example: after openPhoneRegister, loginType is 1002, so a submit posts to user/register
        // with the given action.
        signIn(loginType == 1002 ? "user/register" : "user/login", action, account, password);
    }

    /**
     * The common parameters are added later, in request.
     */
    private void signIn(String path, int code, String account, String password) {
        RequestParams params = new RequestParams();
        params.addParameter("user_name", account);
        params.addParameter("password", password);
        request(path, code, params);
    }

    /** Signs in with a saved account's session, no password needed; a refused automatic one turns auto login off. */
    public void loginWithAccount(Account account, boolean auto, boolean showProgress) {
        if (showProgress) {
            // showProgress closes any earlier dialog first, so at most one is shown.
            showProgress(StringResources.get("正在登录"));
        }
        RequestParams params = new RequestParams();
        params.addParameter("user_name", account.userName);
        params.addParameter("uid", account.uid);
        // The saved token takes the password's place as proof of the account.
        params.addParameter("oauth_token", account.token);
        // auto sends AUTO (-1) as the code so handleResult knows to turn auto login off if the
        // server refuses.
        request("user/token_login", auto ? AUTO : action, params);
    }

    /** Signs in as the last account while auto login is on; otherwise asks for an account. */
    public void startLogin() {
        // lastLoginKey is rewritten after each successful sign-in, so this is the latest account.
        Account last = getAccountStore().getAccount(AccountStore.lastLoginKey);
        // Both must hold: a saved last account and the auto_login flag in the welvaren_login
        // preferences, which defaults to false.
        if (last != null && prefs().getBoolean("auto_login", false)) {
            loginWithAccount(last, true, true);
        } else {
            // No screen is opened here; the user only sees a prompt toast.
            UiHelper.showToast(TaskContext.context, StringResources.get("请输入用户名或邮箱"));
        }
    }

    public void sendPasswordMail(String account) {
        RequestParams params = new RequestParams();
        params.addParameter("user_name", account);
        // Not routed through request: the answer is shown as a toast and never reaches
        // handleResult.
        paramsHelper.addCommonParams(params);
        new HttpUtils().send(HttpMethod.POST, ServerUrls.getBaseUrl() + "user/send_password_mail", params, new SsjjRequestCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                // Any progress dialog is dismissed before the toast.
                close();
                try {
                    // Shows the server's msg; an answer that is not JSON is shown as it came.
                    UiHelper.showToast(TaskContext.context, new JSONObject(result).optString("msg"));
                } catch (JSONException e) {
                    UiHelper.showToast(TaskContext.context, result);
                }
            }

            @Override
            public void onFailure(ErrorMsg error) {
                close();
                UiHelper.showToast(TaskContext.context, error.message);
            }
        });
    }

    /**
     * Every sign-in request goes through here; code passes unchanged to handleResult so the
     * caller's case is known there.
     */
    private void request(String path, final int code, RequestParams params) {
        paramsHelper.addCommonParams(params);
        new HttpUtils().send(HttpMethod.POST, ServerUrls.getBaseUrl() + path, params, new SsjjRequestCallBack<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject answer = new JSONObject(result);
                    // Any code other than the string "0" is a refusal; a missing code reads as ""
                    // and is refused too.
                    if (!"0".equals(answer.optString("code"))) {
                        handleResult(code, answer.optString("msg"), null);
                        return;
                    }
                    // getJSONObject throws when result is missing, which lands in the catch below.
                    JSONObject user = answer.getJSONObject("result");
                    Bundle values = new Bundle();
                    // Each field of result becomes a Bundle string; getString converts numbers, so
                    // uid 42 becomes "42".
                    for (Iterator<String> keys = user.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        values.putString(key, user.getString(key));
                    }
                    handleResult(code, null, values);
                } catch (JSONException e) {
                    // A body that is not JSON is passed as msg, so the raw text appears in the
                    // failure toast.
                    handleResult(code, result, null);
                }
            }

            @Override
            public void onFailure(ErrorMsg error) {
                // Network failures take the same path as refusals.
                handleResult(code, error.message, null);
            }
        });
    }

    /**
     * Takes every sign-in answer. A third-party account (values with third_token) is first traded
     * at the server for the SDK's own session; an answer with a token signs the user in and saves
     * the account; anything else is refused, msg saying why.
     */
    public void handleResult(int code, String msg, Bundle values) {
        // Only an answer with no msg that carries third_token is forwarded; the reply from
        // user/third_login returns here through request and is handled as a normal answer unless
        // it also holds third_token.
        if (msg == null && values != null && values.containsKey("third_token")) {
            RequestParams params = new RequestParams();
            for (String key : values.keySet()) {
                // Every key is sent as it is, e.g. platform, third_id and third_token from
                // WelvarenSDK.
                params.addParameter(key, values.getString(key));
            }
            request("user/third_login", code, params);
            return;
        }
        // The progress dialog stays up while a third-party account is traded and closes here for
        // the final answer.
        close();
        // Success needs no msg, some values and a non-empty token; e.g. a Bundle with a uid but an
        // empty token is refused.
        if (msg != null || values == null || TextUtils.isEmpty(values.getString("token"))) {
            // Only an automatic login turns auto login off, so a failed manual attempt leaves the
            // flag as it was.
            if (code == AUTO) {
                setAutoLogin(false);
            }
            // An empty msg, e.g. an answer without msg, falls back to the generic failure text.
            UiHelper.showToast(TaskContext.context, TextUtils.isEmpty(msg) ? StringResources.get("登录失败") : msg);
            return;
        }
        UserInfo user = new UserInfo();
        user.uid = values.getString("uid");
        user.token = values.getString("token");
        user.userName = values.getString("user_name");
        // A new object replaces userInfo, so anyone holding the old one keeps the old values.
        userInfo = user;
        currentAccount = user.userName;
        Account account = new Account(user.userName, user.uid, user.token);
        // Saved under the name for the account list and under lastLoginKey for startLogin.
        getAccountStore().saveAccount(account, account.userName);
        getAccountStore().saveAccount(account, AccountStore.lastLoginKey);
        // Every successful sign-in, manual or automatic, turns auto login on.
        setAutoLogin(true);
    }

    public void showProgress(String msg) {
        close();
        // Only an Activity context gets a dialog; otherwise progress stays null and close does
        // nothing.
        if (TaskContext.context instanceof Activity) {
            // Indeterminate and not cancelable, so only close removes it.
            progress = ProgressDialog.show(TaskContext.context, null, msg, true, false);
        }
    }

    public void close() {
        if (progress != null) {
            progress.dismiss();
            progress = null;
        }
    }

    /** Ends the session; the saved accounts stay, auto login goes off. */
    public void logout() {
        // Saved accounts stay; with auto login off, startLogin will ask for an account.
        userInfo = new UserInfo();
        currentAccount = null;
        setAutoLogin(false);
    }

    public void setAutoLogin(boolean auto) {
        prefs().edit().putBoolean("auto_login", auto).apply();
    }

    /**
     * Loaded lazily, e.g. by LoginDataTask off the main thread; synchronized with getAccountStore
     * because both touch accountList.
     */
    public synchronized ArrayList getAccountList() {
        if (accountList == null) {
            accountList = getAccountStore().getAccounts();
        }
        return accountList;
    }

    /** The store; whoever takes it may change the accounts, so the loaded list is read again next time. */
    public synchronized AccountStore getAccountStore() {
        if (accountStore == null) {
            accountStore = new AccountStore(TaskContext.context);
        }
        // Cleared on every call, including the calls from handleResult and startLogin, so the next
        // getAccountList reloads from the preferences.
        accountList = null;
        return accountStore;
    }

    /** The server's scan page; its completion values are a sign-in answer. */
    public void openScanLogin(Context ctx, final int code) {
        // The page's query carries only the common parameters.
        RequestParams params = new RequestParams();
        paramsHelper.addCommonParams(params);
        new WebDialog(ctx, ServerUrls.getBaseUrl() + "user/scan_login?" + params.getQuery(), new WelvarenDialogListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onComplete(Bundle values) {
                handleResult(code, null, values);
            }

            @Override
            public void onError(DialogError e) {
                // Dialog errors become msg, so they end as a failure toast.
                handleResult(code, e.getMessage(), null);
            }

            @Override
            public void onWelvarenException(WelvarenException e) {
                handleResult(code, e.getMessage(), null);
            }
        }).show("SCAN", StringResources.get("扫码登录"));
    }

    /** Both register screens make the next submit a registration (loginType 1002). */
    public void openPhoneRegister() {
        // Only the flag changes; no screen is built here.
        loginType = 1002;
    }

    public void openNameRegister() {
        loginType = 1002;
    }

    private android.content.SharedPreferences prefs() {
        // Kept apart from AccountStore's welvaren_accounts file, so removing accounts leaves the
        // auto_login flag as it is.
        return TaskContext.context.getSharedPreferences("welvaren_login", Context.MODE_PRIVATE);
    }
}
