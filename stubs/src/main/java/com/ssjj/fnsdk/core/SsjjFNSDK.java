// Stand-in for the FN SDK's entry point: signs in a user made from the device, answers pay unpaid, records calls.
package com.ssjj.fnsdk.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.ssjj.fnsdk.core.entity.SsjjFNProduct;
import com.ssjj.fnsdk.core.entity.SsjjFNUser;
import com.ssjj.fnsdk.core.listener.SsjjFNExitDialogListener;
import com.ssjj.fnsdk.core.listener.SsjjFNInitListener;
import com.ssjj.fnsdk.core.listener.SsjjFNPayListener;
import com.ssjj.fnsdk.core.listener.SsjjFNUserListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SsjjFNSDK {

    /** Each invoke, log and account call in the order made, e.g. "logRoleLevel 5 1"; a run reads and clears it. */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    /** The functions isSurportFunc answers true for; a run may change it. */
    public static final Set<String> supported = Collections.synchronizedSet(new HashSet<String>());

    private static SsjjFNSDK instance;
    private static volatile boolean paid = false;
    private SsjjFNUserListener mUserListener;

    public static synchronized SsjjFNSDK getInstance() {
        if (instance == null) {
            instance = new SsjjFNSDK();
        }
        return instance;
    }

    /** Pay answers unpaid until a test's own call sets this. */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    static void record(String call) {
        calls.add(call);
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static SsjjFNUser deviceUser(Activity activity) {
        String id = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id == null || id.isEmpty()) {
            id = Integer.toHexString((Build.MANUFACTURER + Build.MODEL + Build.FINGERPRINT).hashCode());
        }
        SsjjFNUser user = new SsjjFNUser();
        user.uid = "fn" + id;
        user.name = "player_" + id;
        user.ext = "device=" + id;
        return user;
    }

    public void init(Activity activity, final SsjjFNInitListener listener) {
        record("init");
        post(listener::onSucceed);
    }

    public void setUserListener(SsjjFNUserListener listener) {
        mUserListener = listener;
    }

    public void login(Activity activity) {
        record("login");
        final SsjjFNUser user = deviceUser(activity);
        post(() -> mUserListener.onLoginSucceed(user));
    }

    public void switchUser(Activity activity) {
        record("switchUser");
        final SsjjFNUser user = deviceUser(activity);
        post(() -> mUserListener.onSwitchUser(user));
    }

    public void logout(Activity activity) {
        record("logout");
        post(() -> mUserListener.onLogout());
    }

    public boolean isSurportFunc(String func) {
        return supported.contains(func);
    }

    public void invoke(Activity activity, String func, SsjjFNParams params, SsjjFNListener listener) {
        record("invoke " + func + " " + params);
    }

    public void pay(Activity activity, SsjjFNProduct product, final SsjjFNPayListener listener) {
        record("pay " + product.productId + " " + product.price + " " + product.callbackInfo);
        final boolean isPaid = paid;
        post(() -> {
            if (isPaid) {
                listener.onSucceed();
            } else {
                listener.onFailed("unpaid");
            }
        });
    }

    public void showPlatformExitDialog(SsjjFNExitDialogListener listener) {
        record("showPlatformExitDialog");
    }

    public void setOauthData(Activity activity, String oauth) {
        record("setOauthData " + oauth);
    }

    public void logLoginFinish(String uid) {
        record("logLoginFinish " + uid);
    }

    public void logCreateRole(String roleId, String roleName, String serverId, String serverName) {
        record("logCreateRole " + roleId + " " + roleName + " " + serverId + " " + serverName);
    }

    public void logEnterGame(String roleId, String roleName, String roleLevel, String serverId, String serverName) {
        record("logEnterGame " + roleId + " " + roleName + " " + roleLevel + " " + serverId + " " + serverName);
    }

    public void logRoleLevel(String roleLevel, String serverId) {
        record("logRoleLevel " + roleLevel + " " + serverId);
    }

    public void logSelectServer(String roleLevel, String userName, String serverId) {
        record("logSelectServer " + roleLevel + " " + userName + " " + serverId);
    }

    public void onStart() {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onRestart() {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
