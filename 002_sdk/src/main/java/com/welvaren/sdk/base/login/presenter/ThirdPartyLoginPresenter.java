/*
 * Maps a third-party login action code to one call on LoginManager or WelvarenSDK: a register
 * screen, close, Facebook or Google sign-in, scan login, or a full sign-out. A code that matches
 * no branch does nothing.
 */
package com.welvaren.sdk.base.login.presenter;

import android.app.Activity;
import android.content.Context;

import com.welvaren.sdk.WelvarenSDK;
import com.welvaren.sdk.base.login.LoginManager;
import com.welvaren.sdk.base.login.ActionCallback;

public class ThirdPartyLoginPresenter {

    private Context context;

    public ThirdPartyLoginPresenter(Context ctx) {
        this.context = ctx;
    }

    /**
     * @param loginWay 不同的登录方式
     * loginWay 1202:FB登录;
     *          1203:GG登录;
     *          1008：登出 Google、Facebook 后退出登录;
     */
    public void handleLoginAction(int loginWay, ActionCallback listener) {
        if (loginWay == 1200) {
            LoginManager.getInstance().openPhoneRegister();
        } else if (loginWay == 1201) {
            LoginManager.getInstance().openNameRegister();
        } else if (loginWay == 1007) {
            // Code 1007 closes LoginManager before notifying the optional callback.
            LoginManager.getInstance().close();
            if (listener != null) {
                listener.onAction();
            }
        } else if (loginWay == 1202) {
            // Both social sign-ins store way 1003 in LoginManager and sign out of that provider
            // before signing in. The context must be an Activity, or the cast throws.
            LoginManager.facebookLoginWay = 1003;
            WelvarenSDK.getInstance().facebookLogout();
            WelvarenSDK.getInstance().facebookSignIn((Activity) this.context, LoginManager.facebookLoginWay);
        } else if (loginWay == 1203) {
            LoginManager.googleLoginWay = 1003;
            WelvarenSDK.getInstance().googleSignOut();
            WelvarenSDK.getInstance().googleSignInAccount((Activity) this.context);
        } else if (loginWay == 1204) {
            LoginManager.getInstance().openScanLogin(this.context, 1003);
        } else if (loginWay == 1008) {
            // Code 1008 signs out of Google and Facebook, then calls LoginManager.logout.
            WelvarenSDK.getInstance().googleSignOut();
            WelvarenSDK.getInstance().facebookLogout();
            LoginManager.getInstance().logout();
        }
    }

}
