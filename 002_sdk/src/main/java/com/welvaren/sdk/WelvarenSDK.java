/*
 * Holds the game's client id and key as static fields and sends Facebook and Google sign-in down
 * one path. The provider signs the user in, its id and token go into a Bundle, and
 * LoginManager.handleResult trades them at the server for the SDK's session. Sign-out calls only
 * the provider and does not touch LoginManager's signed-in user.
 */
package com.welvaren.sdk;

import android.app.Activity;
import android.os.Bundle;

import com.welvaren.sdk.base.login.LoginManager;
import com.welvaren.sdk.base.login.data.task.TaskContext;

import stub.signin.StandInSignIn;

/** The SDK's entry: the game's client id and key, and the Facebook and Google sign-in. */
public class WelvarenSDK {

    public static final String SDK_VERSION = "1.0";
    public static String mClientId;
    public static String mClientKey;

    private static WelvarenSDK instance;

    /**
     * Lazily created and not synchronized, so call it from one thread, normally the main one.
     */
    public static WelvarenSDK getInstance() {
        if (instance == null) {
            instance = new WelvarenSDK();
        }
        return instance;
    }

    public void facebookSignIn(Activity activity, int loginWay) {
        thirdPartySignIn(activity, "facebook", loginWay);
    }

    public void facebookLogout() {
        StandInSignIn.signOut("facebook");
    }

    public void googleSignInAccount(Activity activity) {
        thirdPartySignIn(activity, "google", LoginManager.googleLoginWay);
    }

    public void googleSignOut() {
        StandInSignIn.signOut("google");
    }

    /** The provider's account goes to LoginManager, which trades it at the SDK server for a session. */
    private void thirdPartySignIn(Activity activity, String provider, int loginWay) {
        // The context is set first because LoginManager's toasts, dialogs and account store all
        // read TaskContext.context.
        TaskContext.init(activity);
        StandInSignIn.Account account = StandInSignIn.signIn(activity, provider);
        Bundle values = new Bundle();
        values.putString("platform", provider);
        values.putString("third_id", account.id);
        values.putString("third_token", account.token);
        // With no msg and a third_token present, handleResult posts these values to
        // user/third_login instead of signing in directly.
        LoginManager.getInstance().handleResult(loginWay, null, values);
    }
}
