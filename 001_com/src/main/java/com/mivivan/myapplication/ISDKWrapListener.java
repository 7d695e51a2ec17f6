/*
 * Callbacks from an SDK wrapper: result codes for init, login and pay, logout and account switch,
 * and a JavaScript line in commonCallback.
 */
package com.mivivan.myapplication;

public interface ISDKWrapListener {
    void onInitResult(int code, String msg);

    void onLoginResult(int code, String msg);

    void onPayResult(int code);

    void onLogout();

    void onSwitchAccount();

    void commonCallback(String jsCall);
}
