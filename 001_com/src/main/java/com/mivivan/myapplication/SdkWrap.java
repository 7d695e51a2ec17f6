/*
 * Connects a host Android activity and the game's JavaScript layer to the FN SDK (SsjjFNSDK and
 * SsjjFNSpecial) through one shared SdkWrap instance. It forwards activity lifecycle calls to the
 * SDK. It turns SDK login and switch events into a signed server check whose outcome reaches the
 * game through ISDKWrapListener. It builds SDK payments from game JSON after CpOrder supplies an
 * order id, and maps game events to SDK log calls. State is shared across these steps: login and
 * verification fill the sdk* and mGame* fields, which pay and the log calls read later. init must
 * run first, because it sets mSDKWrapListener and mContext, and every callback path uses them
 * without a null check.
 */
package com.mivivan.myapplication;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.coden.an.netfun.R;

import com.ssjj.fnsdk.core.FNInfo;
import com.ssjj.fnsdk.core.SsjjFNListener;
import com.ssjj.fnsdk.core.SsjjFNParams;
import com.ssjj.fnsdk.core.SsjjFNSDK;
import com.ssjj.fnsdk.core.SsjjFNSpecial;
import com.ssjj.fnsdk.core.entity.SsjjFNProduct;
import com.ssjj.fnsdk.core.entity.SsjjFNTag;
import com.ssjj.fnsdk.core.entity.SsjjFNUser;
import com.ssjj.fnsdk.core.listener.SsjjFNExitDialogListener;
import com.ssjj.fnsdk.core.listener.SsjjFNInitListener;
import com.ssjj.fnsdk.core.listener.SsjjFNPayListener;
import com.ssjj.fnsdk.core.listener.SsjjFNUserListener;

import java.math.BigDecimal;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every SDK call casts mContext to Activity, so the context given to init or setContext must be an
 * Activity or those calls throw ClassCastException.
 */
public class SdkWrap extends SdkWrapBase {

    /**
     * Created by the first getInstance call and never reset by the code here.
     */
    private static SdkWrap instance;
    private Context mContext = null;
    private ISDKWrapListener mSDKWrapListener = null;
    /**
     * Time in milliseconds of the last back press that was forwarded to the game; onExit compares
     * the current time with it using a 500 ms window.
     */
    private long mExitTime;

    /**
     * Set true only in loginVerify, after a code 0 response whose extra object parses.
     */
    public boolean islogin = false;
    /**
     * Holds the callback name from the latest pay call; it is written inside the synchronized
     * block.
     */
    public String payCallback = null;

    // SDK 登陆状态
    public String sdkUserName = null;
    /**
     * Filled from the SDK user on login or switch and cleared on logout; loginVerify later
     * replaces it with extra.sdkUid from the server.
     */
    public String sdkUid = null;
    public String sdkUserExt = null;

    public String mUserId;  // 用户Id
    public String mSession;

    // 游戏 进入游戏登陆状态
    public String mRoleId = null;

    /**
     * These game session fields come from the verification response. pay copies mGameUserId,
     * mGameToken and mLoginTime into PayInfo, so a pay made before verification succeeds sends
     * nulls and zero.
     */
    public String mGameUserId;
    public String mGameToken;
    public long mLoginTime;
    public int mNeedDot;
    public int mNeedRealNameAuth;
    public String mIdNo;

    /*================================= 重新连接参数 ==================================*/
    int tryTimes = 0; //重新连接次数
    /**
     * Wait before the next verification attempt. It is shared between the request thread and the
     * retry thread, and its value depends on tryTimes.
     */
    int connectDelay = 0; //重新连接前的等待时间

    public static boolean isShowFloat = false;

    /*=============================SDK Switching flag=============================*/
    public boolean isSwitching = false;
    /*=============================SDK Switching flag=============================*/

    private SdkWrap() {

    }

    /**
     * Lazily creates the single instance on first use; later calls return that same object.
     */
    public static SdkWrap getInstance() {
        if (instance == null) {
            instance = new SdkWrap();
        }
        return instance;
    }

    /**
     * Keeps the base class and this class's own mContext in step, since the SDK calls here read
     * only the local field.
     */
    @Override
    public void setContext(Context context) {
        super.setContext(context);
        this.mContext = context;
    }

    /**
     * Both fields must be set before InitSDK, because the init and user listeners it registers
     * report through mSDKWrapListener and cast mContext.
     */
    protected void init(Context context, ISDKWrapListener SdkInitListener) {
        this.mContext = context;
        mSDKWrapListener = SdkInitListener;
        InitSDK();
    }

    /**
     * This method and the lifecycle forwarders below pass the host activity's events to the SDK
     * unchanged.
     */
    protected void onStart() {
        SsjjFNSDK.getInstance().onStart();
    }

    protected void onPause() {
        SsjjFNSDK.getInstance().onPause();
    }

    protected void onResume() {
        SsjjFNSDK.getInstance().onResume();
    }

    protected void onStop() {
        SsjjFNSDK.getInstance().onStop();
    }

    protected void onDestroy() {
        SsjjFNSDK.getInstance().onDestroy();
    }

    /**
     * Intentionally empty, as is applicationOnCreate; the SDK is started from init instead.
     */
    protected void onCreate(Context context) {
    }

    protected void onRestart() {
        SsjjFNSDK.getInstance().onRestart();
    }

    /**
     * Optional hooks are checked with isSurportFunc before invoke, so an SDK build without the
     * hook gets no call. The configuration goes under the "configuration" key.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        if (SsjjFNSDK.getInstance().isSurportFunc("onConfigurationChanged")) {
            SsjjFNParams params = new SsjjFNParams();
            params.putObj("configuration", newConfig);
            SsjjFNSDK.getInstance().invoke((Activity) mContext, "onConfigurationChanged", params, null);
        }
    }

    protected void onNewIntent(Intent intent) {
        SsjjFNSDK.getInstance().onNewIntent(intent);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        SsjjFNSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Packs the three permission-result arguments into SsjjFNParams under their own names, then
     * forwards them through the generic invoke.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (SsjjFNSDK.getInstance().isSurportFunc("onRequestPermissionsResult")) {
            SsjjFNParams params = new SsjjFNParams();
            params.putObj("requestCode", requestCode);
            params.putObj("permissions", permissions);
            params.putObj("grantResults", grantResults);
            SsjjFNSDK.getInstance().invoke((Activity) mContext, "onRequestPermissionsResult", params, null);
        }
    }

    /**
     * Forwards the state bundle under the "bundle" key so the SDK can save its own state.
     */
    protected void onSaveInstanceState(Bundle outState) {

        if (SsjjFNSDK.getInstance().isSurportFunc("onSaveInstanceState")) {
            SsjjFNParams params = new SsjjFNParams();
            params.putObj("bundle", outState);
            SsjjFNSDK.getInstance().invoke((Activity) mContext, "onSaveInstanceState", params, null);
        }

    }

    /**
     * Mirrors onSaveInstanceState and hands the restored bundle to the SDK under the same "bundle"
     * key.
     */
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        if (SsjjFNSDK.getInstance().isSurportFunc("onRestoreInstanceState")) {
            SsjjFNParams params = new SsjjFNParams();
            params.putObj("bundle", savedInstanceState);
            SsjjFNSDK.getInstance().invoke((Activity) mContext, "onRestoreInstanceState", params, null);
        }
    }

    /**
     * Takes no parameters, so null is passed for both params and listener.
     */
    @Override
    public void onAttachedToWindow() {
        if (SsjjFNSDK.getInstance().isSurportFunc("onAttachedToWindow")) {
            SsjjFNSDK.getInstance().invoke((Activity) mContext, "onAttachedToWindow", null, null);
        }
    }

    public void applicationOnCreate(Application app) {
    }

    /**
     * Reports a finished recharge to the SDK and logs a First_Recharge event once per role on this
     * device.
     */
    @Override
    public void rechargeCompleted(String Json){
        String money = null;
        try {
            JSONObject jsonObj = new JSONObject(Json);

            // rechargeCost is divided by 100.0 for the logged money; for example, 499 becomes
            // "4.99".
            long rechargeCost = jsonObj.getLong("rechargeCost");
            money = String.valueOf(rechargeCost / 100.0);

            // 支付成功上报
            SsjjFNParams params = new SsjjFNParams();
            params.put("hw_param_log_money", money);
            params.put("hw_param_order_id", jsonObj.getString("oid"));

            SsjjFNSpecial.getInstance().invoke((Activity) mContext, "hw_api_logPaySuccess", params, null);
            //是否是首次充值
            SharedPreferences mFirstPurchaesSharedPreferences = mContext.getSharedPreferences("FirstPurchaes", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = mFirstPurchaesSharedPreferences.edit();
            // Keyed by mRoleId, which analysisLogEvent sets when the game enters a server, so the
            // first-purchase record is per role.
            String roleIdOrderID = mFirstPurchaesSharedPreferences.getString(mRoleId, "");

            // An empty stored value means this role has no recorded order yet. Storing the oid
            // first makes later recharges skip the First_Recharge event.
            if(roleIdOrderID == null || roleIdOrderID.isEmpty()) {
                editor.putString(mRoleId, jsonObj.getString("oid"));
                editor.apply();
                editor.commit();

                SsjjFNParams params2 = new SsjjFNParams();
                params2.put("hw_param_log_eventName", "First_Recharge");
                SsjjFNSpecial.getInstance().invoke((Activity) mContext, "hw_api_eventLog", params2, null);
            }

        } catch (JSONException e) {
            // A missing rechargeCost or oid throws before anything is stored, so neither the
            // pay-success log nor the first-recharge event is sent.
            e.printStackTrace();
        }
    }

    /**
     * Shows the game's pay loader right away. Every failure path then calls cancelPayLoading, so
     * the loader is closed whether the JSON is bad, the order request fails, the product mapping
     * is missing, or the SDK payment fails or is cancelled.
     */
    public void pay(String callback, String info) {
        mSDKWrapListener.commonCallback("javascript:startPayLoading()");
        synchronized (this) {
            payCallback = callback;

            try {
                // All listed fields are required; a missing one raises JSONException and the catch
                // below cancels the loader. productName fills both the name and the info.
                JSONObject infoJson = new JSONObject(info);
                PayInfo payInfo = new PayInfo();
                payInfo.setUserId(mGameUserId);
                payInfo.setAmount(infoJson.getInt("money"));
                payInfo.setMoneyType(infoJson.getString("moneyType"));
                payInfo.setModuleType(infoJson.getInt("type"));
                payInfo.setProductId(infoJson.getString("productId"));
                payInfo.setProductName(infoJson.getString("productName"));
                payInfo.setProductInfo(infoJson.getString("productName"));
                payInfo.setServerId(infoJson.getInt("server_id"));
                payInfo.setServerName(infoJson.getString("server_name"));
                payInfo.setRoleName(infoJson.getString("role_name"));
                payInfo.setRoleLevel(infoJson.getInt("role_level"));
                payInfo.setRoleId(infoJson.getString("role_id"));
                payInfo.setGameToken(mGameToken);
                payInfo.setLoginTime("" + mLoginTime);

                // CpOrder makes the order-id request; the SDK payment starts only inside
                // onGetCpid, using the PayInfo it hands back.
                new CpOrder().requestCpid(payInfo, new ICpidListener() {

                    @Override
                    public void onGetCpid(final PayInfo payInfo) {

                        int mount = payInfo.getAmount();

                        final SsjjFNProduct product = new SsjjFNProduct();

                        // The amount is divided by 100 with BigDecimal, then converted to float
                        // and text. For example, 499 gives "4.99" and 100 gives "1.0". Dividing by
                        // 100 always ends in a finite decimal, so divide needs no rounding mode
                        // here.
                        final String price = String.valueOf(new BigDecimal(String.valueOf(mount)).divide(new BigDecimal("100")).floatValue());

                        product.price = price;
                        Log.e("商品金额price", product.price);
                        String productId = payInfo.getProductId();

                        // The order id is wrapped as {"cporder_id": ...} and sent as the product's
                        // callbackInfo. If put fails, the text is just "{}".
                        JSONObject jo = new JSONObject();
                        try {
                            jo.put("cporder_id", payInfo.getCpOrderId());
                        } catch (Exception e) {
                        }
                        String extDesc = jo.toString();


                        // Gloable.orders maps the game productId to the SDK product id. With no
                        // entry, the loader is cancelled and the SDK payment is never started.
                        try {
                            product.productId = Gloable.orders.getString(productId);
                        } catch (Exception e) {
                            e.printStackTrace();
                            mSDKWrapListener.commonCallback("javascript:cancelPayLoading()");
                            return;
                        }
                        product.uid = sdkUid;
                        product.productName = payInfo.getProductName();
                        product.productDesc = payInfo.getProductName();
                        product.productCount = "1";
                        product.rate = 10;
                        product.coinName = "Diamonds";
                        product.callbackInfo = extDesc;
                        product.serverId = String.valueOf(payInfo.getServerId());
                        product.roleName = payInfo.getRoleName();
                        product.roleId = payInfo.getRoleId();
                        product.level = String.valueOf(payInfo.getRoleLevel());

                        // On success the game's showPayLoading is called with fixed arguments; on
                        // failure or cancel the loader is closed.
                        SsjjFNSDK.getInstance().pay((Activity) mContext, product, new SsjjFNPayListener() {
                            @Override
                            public void onSucceed() {
                                mSDKWrapListener.commonCallback("javascript:showPayLoading(\"0\", \"813\")");
                                Log.d("purchases", price);
                            }

                            @Override
                            public void onFailed(String msg) {

                                mSDKWrapListener.commonCallback("javascript:cancelPayLoading()");
                            }

                            @Override
                            public void onCancel() {
                                mSDKWrapListener.commonCallback("javascript:cancelPayLoading()");
                            }
                        });
                    }

                    @Override
                    public void onFailed() {
                        mSDKWrapListener.commonCallback("javascript:cancelPayLoading()");
                    }
                });

            } catch (JSONException e) {
                // Covers a bad or incomplete info JSON; the payment never starts.
                e.printStackTrace();
                mSDKWrapListener.commonCallback("javascript:cancelPayLoading()");
            }

        }
    }

    /**
     * Registers the SDK init listener, which reports 16 on success and 17 on failure to
     * onInitResult. It then registers the user listener, which drives the login, switch and logout
     * flows below.
     */
    public void InitSDK() {
        SsjjFNSDK.getInstance().init((Activity) mContext, new SsjjFNInitListener() {

            @Override
            public void onSucceed() {
                mSDKWrapListener.onInitResult(16, "初始化成功");
            }

            @Override
            public void onFailed(String msg) {
                mSDKWrapListener.onInitResult(17, "");
            }

        });

        //  设置登陆结果回调接口
        SsjjFNSDK.getInstance().setUserListener(new SsjjFNUserListener() {

            // 登陆成功
            @Override
            public void onLoginSucceed(SsjjFNUser user) {

                // Stores the SDK identity before loginVerify, which signs and sends these three
                // values to the server.
                sdkUserName = user.name;
                sdkUid = user.uid;
                sdkUserExt = user.ext;

                loginVerify();
            }

            // Login failure and cancel are both reported as 19 with an empty payload, the same
            // code loginVerify uses for a failed check.
            @Override
            public void onLoginFailed(String msg) {
                mSDKWrapListener.onLoginResult(19, "");
            }

            @Override
            public void onLoginCancel() {
                mSDKWrapListener.onLoginResult(19, "");
            }

            // The game is told of the switch before the new identity is stored and re-verified.
            @Override
            public void onSwitchUser(SsjjFNUser user) {

                // 切换账号成功,重启
                mSDKWrapListener.onSwitchAccount();
                sdkUid = user.uid;
                sdkUserName = user.name;
                sdkUserExt = user.ext;

                loginVerify();
            }

            // Every logout clears the SDK identity and then starts a new login. Only an outside
            // logout also calls onSwitchAccount. A logout started by switchAccount just clears
            // isSwitching after calling login.
            @Override
            public void onLogout() {

                sdkUserExt = null;
                sdkUserName = null;
                sdkUid = null;

                if (isSwitching) {
                    // 由switchAccount发起的注销，直接重新登陆
                    SsjjFNSDK.getInstance().login((Activity) mContext);
                    isSwitching = false;
                } else {
                    // 注销成功，通知游戏切换账号并重新登陆
                    mSDKWrapListener.onSwitchAccount();
                    SsjjFNSDK.getInstance().login((Activity) mContext);
                }
            }

            @Override
            public void onLogoutException(String msg) {

            }
        });
    }

    /**
     * Opens the SDK login; the result arrives through the user listener set in InitSDK.
     */
    public void login() {
        SsjjFNSDK.getInstance().login((Activity) mContext);
    }

    /**
     * Checks the SDK identity with the game server and turns the reply into the game's login
     * result.
     */
    public void loginVerify() {
        // The money type comes from Gloable.langMoney for the current language; "USD" is used when
        // that lookup throws.
        String moneyType = "";
        String curLang = Gloable.appinfo.get("curLang");
        try {
            moneyType = Gloable.langMoney.getString(curLang);
        } catch (JSONException e) {
            e.printStackTrace();
            moneyType = "USD";
        }

        synchronized (this) {
            // A TreeMap keeps the keys sorted, so generateMd5 sees them in a fixed order. gwsign
            // is added last, so it is not part of its own input.
            final TreeMap<String, String> data = new TreeMap<String, String>();
            data.put("userName", sdkUserName);
            data.put("uid", sdkUid);
            data.put("ext", sdkUserExt);
            data.put("fnPid", FNInfo.getFNPid());
            data.put("device",GameUtils.getDeviceID(mContext));
            data.put("auditState",Gloable.appinfo.get("auditState"));
            data.put("packageId", Gloable.appinfo.get("packageId"));
            data.put("subPkgId", Gloable.appinfo.get("subPkgId"));
            data.put("moneyType", moneyType);
            data.put(Gloable.PLATFORM_OS, "android");
            // The timestamp is in seconds. Each retry rebuilds it and the signature, because a
            // retry calls loginVerify again.
            data.put("time", String.valueOf(System.currentTimeMillis() / 1000));
            data.put("gwsign", GameUtils.generateMd5(data, Gloable.appinfo.get("gwSecret")));

            // The POST runs on a new thread, so onLoginResult and the field updates below happen
            // off the calling thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String loginResult = GameUtils
                            .sendPost(
                                    RequestAddress.verifyLoginUrl
                                            + Gloable.appinfo.get("packageId"),
                                    data, 3, "json");
                    GameUtils.log("登录验证结果：" + loginResult);

                    // A null or empty reply goes to the retry branch; any other reply is parsed
                    // and never retried.
                    if (loginResult != null && !loginResult.isEmpty()) {
                        try {
                            // 解析用户中心验证用户信息结果
                            JSONObject json = new JSONObject(loginResult);
                            int code = json.getInt("code");
                            // Only code 0 counts as verified; any other code is logged and
                            // reported as 19.
                            if (code == 0) {
                                JSONObject result = new JSONObject();

                                mGameUserId = json.getString("uid");
                                mGameToken = json.getString("token");
                                mLoginTime = json.getLong("loginTime");
                                mNeedDot = json.getInt("needDot");
                                int auditState = json.getInt("gameAudit");
                                Gloable.appinfo.put("auditState", String.valueOf(auditState));
                                // Optional fields are copied only when their name appears
                                // somewhere in the raw reply text.
                                if (loginResult.contains("needRealNameAuth")) {
                                    mNeedRealNameAuth = json.getInt("needRealNameAuth");
                                    result.put("needRealNameAuth", mNeedRealNameAuth);
                                }

                                if (loginResult.contains("idNo")) {
                                    mIdNo = json.getString("idNo");
                                    result.put("idNo", mIdNo);
                                }

                                if (loginResult.contains("moneyType")) {
                                    String result_moneyType = json.getString("moneyType");
                                    Gloable.appinfo.put("moneyType", result_moneyType);
                                    result.put("moneyType", result_moneyType);
                                }

                                result.put("auditState", auditState);
                                result.put("user_id", mGameUserId);
                                result.put("token", mGameToken);
                                result.put("loginTime", mLoginTime);
                                result.put("needDot", mNeedDot);
                                // This is written after the optional block, so the game receives
                                // the appinfo moneyType. That is the server's value when the reply
                                // has one, otherwise the value stored earlier.
                                result.put("moneyType", Gloable.appinfo.get("moneyType"));

                                GameUtils.log("进入游戏传入参数："+ result.toString());
                                // The game is told of success before extra is read. If extra or
                                // its keys are missing, the catch below also reports 19 and
                                // islogin stays false.
                                mSDKWrapListener.onLoginResult(18, result.toString());

                                //sdkUid从JSON串里获取
                                JSONObject extra = json.getJSONObject("extra");
                                // The server's sdkUid replaces the one from the SDK user, and it
                                // is what logLoginFinish and later scoreHandle use.
                                sdkUid = extra.getString("sdkUid");
                                String oauthStr = extra.getString("oauthStr");
                                //登陆成功上报
                                SsjjFNSDK.getInstance().logLoginFinish(sdkUid);
                                SsjjFNSDK.getInstance().setOauthData((Activity) mContext, oauthStr);
                                islogin = true;
                                //重新连接次数重新恢复
                                tryTimes = 0;

                            } else {
                                // A non-zero code is not retried; the game gets 19 with an empty
                                // payload.
                                GameUtils.log("登陆验证失败," + loginResult);
                                mSDKWrapListener.onLoginResult(19, "");
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            GameUtils.log("登录结果Json解析异常," + loginResult);
                            mSDKWrapListener.onLoginResult(19, "");
                        }
                    } else {
                        // Retry schedule for empty replies. At tryTimes 0 the wait is 500 ms and
                        // tryTimes becomes 1; at 1 the wait is 500 ms and it becomes 2; at 2 the
                        // wait is 1500 ms and it becomes 3. The fourth empty reply resets the
                        // counter and reports 19.
                        if (tryTimes <= 1) {
                            connectDelay = 500; //毫秒为单位
                        } else if (tryTimes > 1 && tryTimes < 3) {
                            connectDelay = 1500; //毫秒为单位
                        } else {
                            // Reset so that the next login gets its retries again.
                            tryTimes = 0;
                            mSDKWrapListener.onLoginResult(19, "");
                            return;
                        }
                        tryTimes = tryTimes + 1;

                        //重新建立线程进行连接
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Waits connectDelay, then runs the whole verification again,
                                    // including a fresh signed request.
                                    Thread.sleep(connectDelay);
                                    loginVerify();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    }
                }
            }).start();
        }
    }

    /**
     * Tries three ways in order: the SDK's own user switch, then a logout whose onLogout handler
     * logs in again, then clearing the identity and opening login directly.
     */
    public void switchAccount() {
        if (SsjjFNSDK.getInstance().isSurportFunc(SsjjFNTag.FUNC_switchUser)) {
            SsjjFNSDK.getInstance().switchUser((Activity) mContext);
        } else if (SsjjFNSDK.getInstance().isSurportFunc(SsjjFNTag.FUNC_logout)) {
            //通过注销切换账号，在onLogout中重新登陆
            isSwitching = true;
            // isSwitching must be set before logout, because onLogout reads it to skip the
            // onSwitchAccount notice.
            SsjjFNSDK.getInstance().logout((Activity) mContext);
        } else {
            // With neither switch nor logout supported, the stored identity is cleared by hand so
            // the next onLoginSucceed fills it fresh.
            sdkUserExt = null;
            sdkUserName = null;
            sdkUid = null;
            // 不支持切换和注销，直接弹出登陆界面
            SsjjFNSDK.getInstance().login((Activity) mContext);
        }
    }

    /**
     * Sends the game's event JSON to SDK log calls. Every event needs all eight common fields; a
     * missing one throws and skips the event, even for types that do not use that field.
     */
    public void analysisLogEvent(String info) {
        if (info == null || info.isEmpty()) {
            return;
        }

        try {
            JSONObject json = new JSONObject(info);

            int evenType = json.getInt("evenType");
            int server_id = json.getInt("server_id");
            String server_name = json.getString("server_name");
            int role_vip = json.getInt("role_vip");
            String role_level = json.getString("role_level");
            String role_id = json.getString("role_id");
            String role_name = json.getString("role_name");
            String createTime = json.getString("createTime");
            switch (evenType) {
                case 1:
                    // 登录游戏
                    if ((info.contains("sevenday_login_reward"))) {
                        int sevenday_login_reward = json.getInt("sevenday_login_reward");
                    }
                    break;

                case 2:
                    // 升级
                    String  event_name = null;
                    // A level-up is always logged with the role level. An extra named event is
                    // sent only for the milestone levels listed below.
                    SsjjFNSDK.getInstance().logRoleLevel(role_level, String.valueOf(server_id));
                    String level_up = json.getString("level_up");
                    Log.d("levelup:", level_up);
                    switch (Integer.parseInt(level_up)){
                        case 10:
                            event_name = "achieve_level10";
                            break;
                        case 15:
                            event_name = "achieve_level15";
                            break;
                        case 21:
                            event_name = "achieve_level21";
                            break;
                        case 30:
                            event_name = "achieve_level30";
                            break;
                        case 35:
                            event_name = "achieve_level35";
                            break;
                        case 50:
                            event_name = "achieve_level50";
                            break;
                        case 80:
                            event_name = "achieve_level80";
                            break;
                        case 100:
                            event_name = "achieve_level100";
                            break;
                    }
                    // Levels without a milestone produce no event; for example, "15" sends
                    // achieve_level15, while "16" leaves event_name null and stops here.
                    if (null == event_name) {
                        break;
                    }
                    SsjjFNParams params2 = new SsjjFNParams();
                    params2.put("hw_param_log_eventName", event_name);
                    Log.d("levelupEven:", event_name);
                    SsjjFNSpecial.getInstance().invoke((Activity) mContext, "hw_api_eventLog", params2, null);
                    break;

                case 4:
                    // 钻石变化
                    if (info.contains("diamond_change")) {
                        int diamond_change = json.getInt("diamond_change");
                    }
                    break;

                case 5:
                    // 成就达成
                    if (info.contains("achieve")) {
                        String achieve = json.getString("achieve");
                    }
                    break;

                case 6:
                    // 创建角色
                    SsjjFNSDK.getInstance().logCreateRole(role_id, role_name, String.valueOf(server_id), server_name);
                    break;

                case 7:
                    // 选择区服

                    String userName = sdkUserName;
                    // Entering a server records mRoleId, which rechargeCompleted uses as the
                    // first-purchase key. After that, the select-server, enter-game and two
                    // special log calls follow.
                    mRoleId = role_id;
                    SsjjFNSDK.getInstance().logSelectServer(role_level, userName, String.valueOf(server_id));
                    //進入遊戲
                    SsjjFNSDK.getInstance().logEnterGame(role_id, role_name, role_level, String.valueOf(server_id), server_name);

                    SsjjFNParams params = new SsjjFNParams();
                    params.put("hw_param_log_serverId", String.valueOf(server_id));
                    SsjjFNSpecial.getInstance().invoke((Activity) mContext, "hw_api_loginServerLog", params, null);

                    SsjjFNParams params5 = new SsjjFNParams();
                    params5.put("hw_param_log_roleName", role_name);
                    params5.put("hw_param_log_roleId", role_id);

                    SsjjFNSpecial.getInstance().invoke((Activity) mContext, "hw_api_logRoleLoginLog", params5, null);
                    break;

                case 11:
                    // 通关副本

                    String pass_stage = null;
                    // Only the listed stage ids send an event; for example, 30015 sends
                    // "pass_3-15". Any other id leaves pass_stage null and exits the case.
                    if(info.contains("pass_stage")) {
                    int pass_stage1 = json.getInt("pass_stage");
                    switch (pass_stage1){
                        case 20003: pass_stage = "pass_2-3";
                            break;
                        case 20017: pass_stage = "pass_2-17";
                            break;
                        case 30001: pass_stage = "pass_3-1";
                            break;
                        case 30015: pass_stage = "pass_3-15";
                            break;
                        case 40001: pass_stage = "pass_4-1";
                            break;
                        case 40015: pass_stage = "pass_4-15";
                            break;
                        case 50001: pass_stage = "pass_5-1";
                            break;
                        case 50015: pass_stage = "pass_5-15";
                            break;
                        case 60001: pass_stage = "pass_6-1";
                            break;
                        case 60015: pass_stage = "pass_6-15";
                            break;

                    }
                    if (null == pass_stage) {
                        break;
                    }
                    SsjjFNParams params3 = new SsjjFNParams();
                    params3.put("hw_param_log_eventName", pass_stage);

                    Log.d("passstage", pass_stage);
                    SsjjFNSpecial.getInstance().invoke((Activity) mContext, "hw_api_eventLog", params3, null);
                    }
                    break;

                case 13:
                    if (info.contains("activi_change")) {
                        int activi_change = json.getInt("activi_change");
                    }
                    break;

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Back presses more than 500 ms apart go to the game's backButtonEvent. A second press within
     * 500 ms opens the exit dialog. For example, presses at t and t+300 open the dialog, but t and
     * t+800 both go to the game. mExitTime is not updated on the dialog path.
     */
    public void onExit()
    {
        if ((System.currentTimeMillis() - mExitTime) > 500) {

            mExitTime = System.currentTimeMillis();
            mSDKWrapListener.commonCallback("javascript:backButtonEvent()");
        }
        else {
            Log.e("FNSDK", "---->FUNC_showPlatformExitDialog");
            // Uses the SDK's exit dialog when the SDK offers one; otherwise it builds a local
            // AlertDialog.
            if(SsjjFNSDK.getInstance().isSurportFunc(SsjjFNTag.FUNC_showPlatformExitDialog)) {
                SsjjFNSDK.getInstance().showPlatformExitDialog(new SsjjFNExitDialogListener() {
                    @Override
                    public void onExit() {
                        System.exit(0);
                        ((Activity) mContext).finish();
                    }

                    @Override
                    public void onCancel() {
                    }
                });
            } else {
                // Local exit dialog: OK finishes the activity and exits the process, and Cancel
                // only closes the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle(mContext.getResources()
                        .getString(R.string.exit_title));
                builder.setMessage(mContext.getResources().getString(com.demo.an.en4399.R.string.exit_message));
                builder.setPositiveButton(mContext.getResources().getString(R.string.exit_ok), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ((Activity) mContext).finish();
                        dialog.dismiss();
                        System.exit(0);
                    }
                });
                builder.setNegativeButton(mContext.getResources().getString(R.string.exit_cancel),new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 关闭dialog
                    }
                });
                AlertDialog alert = builder.create();
                Window win = alert.getWindow();

                // The dialog is shown without dimming the screen, and touching outside it does not
                // close it.
                win.setDimAmount(0.0f);
                alert.setCanceledOnTouchOutside(false);
                alert.show();

            }
        }
    }

    /**
     * Opens the SDK's store rating guide once per account on this device, keyed by sdkUid in
     * shared preferences.
     */
    @Override
    public void scoreHandle() {
        String isYes = GameUtils.getSharedPreferencesData(mContext, sdkUid);
        // 每个账号只引导评价一次
        if (isYes == null || isYes.length() == 0) {
            SsjjFNSpecial.getInstance().invoke((Activity) mContext, "hw_api_storePraiseGuide", null, new SsjjFNListener() {
                @Override
                public void onCallback(int status, String msg, SsjjFNParams params) {

                }
            });
            // The account is marked "yes" right after invoke, whatever the callback later reports,
            // so the guide is not shown again.
            GameUtils.setSharedPreferencesData(mContext, sdkUid, "yes");
        }

    }

    /**
     * Intentionally empty; this wrapper has no user center to close.
     */
    public void closeUserCenter() {

    }
}
