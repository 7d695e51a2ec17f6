/*
 * Hosts an HTML game in a web view and bridges it to a platform SDK. Start-up reads configuration
 * into Gloable.appinfo, builds the game URL, and on a worker thread checks the network, queries
 * audit and update state, then loads the page on the UI thread and only then creates the SDK
 * listener. Pages post Messages to mHandler, whose what code picks an SDK call, a clipboard
 * action, a resource setup or a JavaScript reply. Replies and SDK results return to the page as
 * JavaScript strings through sendMsg2Game. The login and init flags and the retry counters are
 * shared between the handler, the SDK callbacks and the reconnect dialog.
 */
package com.mivivan.myapplication;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.demo.an.en4399.R;
import com.mivivan.myapplication.AdapterUtil.KeyboardTools;
import com.mivivan.myapplication.KView.WebViewUrlProtocol;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every Activity lifecycle event is forwarded to the SdkWrap singleton, and the web view is
 * paused, resumed and destroyed alongside it.
 */
public class MainActivity extends BaseActivity  {

    /**
     * Set to true only when onInitResult receives code 16; case 2 of the handler reads it to
     * decide whether login can start at once.
     */
    public static boolean initSucFlag = false; //记录sdk初始化结果

    /**
     * Case 2 sets this to false when init has not yet succeeded, which makes the next successful
     * onInitResult start the login itself; a successful login sets it back to true.
     */
    public static boolean loginSucFlag = true; //记录sdk登录结果，初始值为true，保证第一次初始化成功后，可以登录。

    /**
     * deleteDownlist reads each map key as a file path, deletes the files that still exist when
     * the activity is destroyed, then empties the list.
     */
    public static Vector<HashMap<String, Integer>> writeflist = new Vector<HashMap<String, Integer>>(); //更新下载用到

    public static Vector<String> redownFile = new Vector<String>(); //更新下载用到

    /**
     * Stays null until loadWebView runs on the UI thread; sendMsg2Game dereferences it without a
     * null check, so nothing may call that method before the page is loaded.
     */
    private IGameWebView gameWebView = null;

    LinearLayout webViewContentLinearLayout = null;
    LinearLayout.LayoutParams layoutParams = null;
    public Handler mHandler;
    public String appInfoCallback = null;
    public String payCallback = null;

    public ImageView flashImage = null;

    public boolean netDialgIsShow = false;

    public ISDKWrapListener sdkWrapListener = null;

    /**
     * When true, loadWebView detaches the current view and clears its history and cache before
     * attaching the new one; nothing shown here sets it to true.
     */
    public boolean checkWebgl = false;

    /**
     * Set by requestAuditAndUpdate after an APK update starts; while it is true, neither a
     * successful init nor a login message from the page starts an SDK login.
     */
    public boolean isUpdate = false;  //检测到游戏更新，跳过sdk登录

    /**
     * Set during an in-game account switch so that onPause leaves the web view running while the
     * SDK screen covers it; onResume clears it.
     */
    public boolean ON_GMAE_SWITCH = false; //游戏内部切换账号

    /**
     * Rebuilt on every case 8 message and sent back to the page as JSON text.
     */
    JSONObject appInfo = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Layout, SDK context and splash fade are set up before any configuration is read, so the
        // splash image is visible while start-up runs.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        SdkWrap.getInstance().setContext(this);

        runBrightFlashImage();  // 运行足够时间的闪屏
        WebViewUrlProtocol.setContext(this);

        //兼容输入框被软键盘遮挡不可见的问题
        KeyboardTools.assistActivity(this);

        // 软件更新处理
        GameUtils.updateAppDelRes(this);

        // Creates mHandler; this must come before checkNetAndStart, because loadWebView passes
        // mHandler to the web view.
        initSdkHandle();
        setWindowConfig(); //设置窗口参数
        GameUtils.readAppInfo(this, "appinfo.properties"); //获得appinfo.properties文件信息
        GameUtils.readAppInfo(this, "gameversion.properties"); //获得gameversion.properties配置文件信息

        // getGameUrl reads gameHost, packageId and subPkgId from Gloable.appinfo, so it is called
        // after both properties files have been read; requestAuditAndUpdate may replace this value
        // later.
        Gloable.appinfo.put("gameUrl", this.getGameUrl());
        // Returns at once; the network check and everything after it run on a background thread.
        checkNetAndStart();

        SdkWrap.getInstance().onCreate(this); //sdk回调
    }

    /**
     * Concatenates without adding separators, so gameHost must end with a slash: gameHost "host/",
     * packageId "p1" and subPkgId "s2" give "host/p1/?subPkgId=s2". A missing key is appended as
     * the text "null".
     */
    public String getGameUrl() {
        return Gloable.appinfo.get("gameHost") + Gloable.appinfo.get("packageId") + "/?subPkgId="
                + Gloable.appinfo.get("subPkgId");
    }

    //设置窗口参数
    private void setWindowConfig() {
        //防止屏幕休眠
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);  // 防休眠
        // Hidden-on-start soft input together with adjust-resize lets the window shrink instead of
        // covering the focused input field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE); // 软键盘不自动弹出 并且不会挡住当前布局的输入框
    }

    /**
     * Called from webLoadGame after the web view is attached, so every callback that calls
     * sendMsg2Game finds gameWebView already set.
     */
    public void initSdkWrap() {
        sdkWrapListener = new ISDKWrapListener() {
            @Override
            public void onInitResult(int code, String msg) {
                // Code 16 counts as success; any other code goes into the delayed retry path
                // below.
                if (code == 16) {
                    initSucFlag = true;
                    // Resets the counter so a later init failure gets the full set of automatic
                    // retries again.
                    reInitTimes = 0; //清零
                    //sdk初始化成功后，主动发起登录
                    if (MainActivity.loginSucFlag == false && isUpdate == false) {
                        MainActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                SdkWrap.getInstance().login();
                            }
                        });
                    }
                } else {
                    // Counter 0 or 1 waits 500 ms, 2 or 3 waits 1500 ms, and 4 shows the dialog;
                    // starting from 0, four automatic retries (500, 500, 1500, 1500 ms) run before
                    // the fifth failure stops and asks the user.
                    if (reInitTimes <= 1) {
                        connectDelay = 500;
                    } else if (reInitTimes > 1 && reInitTimes <= 3) { //尝试次数1~3次
                        connectDelay = 1500;
                    } else {
                        MainActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showReconnectTip("init", MainActivity.this.getResources()
                                        .getString(com.coden.an.netfun.R.string.init_fail));
                            }
                        });
                        // Returns without scheduling a retry or incrementing the counter; only the
                        // dialog's OK button, which resets the counter, starts init again.
                        return;
                    }

                    // Incremented before the thread starts, so the next failure reported picks its
                    // delay from the new count.
                    reInitTimes++;
                    (new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The thread reads connectDelay after sleeping, so the value it
                                // uses is whatever the field holds then, not a copy taken when the
                                // thread started.
                                Thread.sleep(connectDelay);
                                SdkWrap.getInstance().InitSDK();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    })).start();

                    initSucFlag = false;
                }
            }

            @Override
            public void onLoginResult(int code, String msg) {
                // Code 18 with a non-null payload counts as success, and the payload is passed to
                // the page's login function, for example payload "abc" becomes LOGIN_GAME +
                // "('abc')".
                if (code == 18 && msg != null) {
                    loginSucFlag = true;
                    sendMsg2Game(getGameData(msg));
                } else {
                    loginSucFlag = false;
                    // Only code 19 is retried, using the same 500/1500 ms steps as init against
                    // reLoginTimes; other failure codes just leave loginSucFlag false.
                    if (code == 19) {   //渠道服登录失败处理
                        if (reLoginTimes <= 1) {
                            loginConnectDelay = 500;
                        } else if (reLoginTimes > 1 && reLoginTimes <= 3) { //尝试次数1~3次
                            loginConnectDelay = 1500;
                        } else {
                            MainActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showReconnectTip("login", MainActivity.this.getResources()
                                            .getString(com.coden.an.netfun.R.string.login_fail));
                                }
                            });
                            // As with init, no further retry is scheduled until the dialog's OK
                            // button resets reLoginTimes.
                            return;
                        }

                        reLoginTimes++;
                        (new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(loginConnectDelay);
                                    SdkWrap.getInstance().login();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        })).start();
                    }
                }
            }

            @Override
            public void onPayResult(int code) {
                // payCallback is the callback name stored by handler case 6, so a result code of 0
                // produces the string payCallback followed by "(0)".
                sendMsg2Game(payCallback + "(" + code + ")");
            }

            @Override
            public void onLogout() {
                sendMsg2Game(Gloable.LOGOUT_GAME);
            }

            @Override
            public void onSwitchAccount() {
                sendMsg2Game(Gloable.LOGOUT_GAME);
                // Resumes the web view here because the pause in onPause was skipped while
                // ON_GMAE_SWITCH was set.
                gameWebView.onResume();
            }


            @Override
            public void commonCallback(String jsCall) {
                  sendMsg2Game(jsCall);
            }

        };

        // The listener is handed over only once the SDK receives the activity; the callbacks above
        // then run on SDK threads, which is why UI work inside them goes through runOnUiThread.
        SdkWrap.getInstance().init(MainActivity.this, sdkWrapListener);
    }

    /**
     * flag decides what OK retries: "init" restarts SDK init, "login" restarts login, and any
     * other value (the network check passes "internet") runs the network check again; the negative
     * button always quits the process.
     */
    public void showReconnectTip(String flag, String tipText) {
        final ConnectNetTip connectNetTip = new ConnectNetTip(this, tipText);
        connectNetTip.setYesOnclickListener(new ConnectNetTip.onOkClickListener() {
            @Override
            public void onOKClick() {
                connectNetTip.dismiss();
                if (flag.equals("init")) {
                    reInitTimes = 0;
                    SdkWrap.getInstance().InitSDK();
                } else if (flag.equals("login")) {
                    reLoginTimes = 0;
                    SdkWrap.getInstance().login();
                } else {
                    checkNetAndStart();
                }
            }
        });
        connectNetTip.setNoOnclickListener(new ConnectNetTip.onNoClickListener() {
            @Override
            public void onNoClick() {
                connectNetTip.dismiss();
                MainActivity.this.finish();
                System.exit(0);
            }
        });
        connectNetTip.show();
    }
    /**
     * Retry counters and delays shared by the init and login callbacks, the background retry
     * threads and the dialog.
     */
    int reInitTimes = 0;
    int  connectDelay = 0;
    //login
    int reLoginTimes = 0;
    int loginConnectDelay = 0;

    /**
     * The check runs off the UI thread because starGame goes on to do a blocking network request
     * in requestAuditAndUpdate.
     */
    public void checkNetAndStart() {
        (new Thread(new Runnable() {
            @Override
            public void run() {
                if (GameUtils.systemNetworkConnected(MainActivity.this)) {
                    starGame();
                } else {
                    MainActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showReconnectTip("internet", getResources().getString(com.coden.an.netfun.R.string.net_fail));
                        }
                    });
                }
            }
        })).start();
    }

    public void setBaseLoginUrl(String baseLoginUrl) {
        if (baseLoginUrl != null && baseLoginUrl.length() == 0) {

        }
    }

    // 处理游戏页面发来的消息
    public void initSdkHandle() {
        // Each what code is one request type from the page; string arguments come in the message
        // Bundle under "callback" and "info", and the handler always returns false.
        Handler.Callback callback = new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case 2:
                        // If init has not succeeded or an update is running, the request is
                        // remembered by clearing loginSucFlag, and onInitResult starts the login
                        // later.
                        if (initSucFlag && isUpdate == false) {
                            SdkWrap.getInstance().login();
                        } else {
                            loginSucFlag = false;
                        }

                        break;

                    case 4:
                        SdkWrap.getInstance().switchAccount();
                        // Set together with starting the switch so that the onPause caused by the
                        // SDK screen does not pause the game page.
                        ON_GMAE_SWITCH = true;
                        loginSucFlag = true;
                        break;

                    case 6:
                        // The callback name is kept in a field because the result arrives later
                        // through onPayResult.
                        payCallback = msg.getData().getString("callback");
                        SdkWrap.getInstance().pay(payCallback, msg.getData().getCharSequence("info", "").toString());
                        break;
                    case 7:
                        runBlackFlashImage();
                        break;
                    case 8: {
                        String infoUrl = null;
                        // info must be JSON with an "orders" object; a parse error only skips the
                        // orders and baseLoginUrl steps, and the appInfo reply is still sent.
                        appInfoCallback = msg.getData().getString("callback");
                        String auditUrl = msg.getData().getString("info");
                        try {
                            JSONObject json = new JSONObject(auditUrl);

                            Gloable.orders = json.getJSONObject("orders");
                            if (json.has("baseLoginUrl")) {
                                infoUrl = json.getString("baseLoginUrl");
                                MainActivity.this.setBaseLoginUrl(infoUrl);
                            }
                         } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        appInfo = new JSONObject();
                        try {
                            appInfo.put("auditState", Gloable.appinfo.get("auditState"));
                            appInfo.put("packageId", Gloable.appinfo.get("packageId"));
                            appInfo.put("appVer", GameUtils.getAppVersion(MainActivity.this));
                            appInfo.put("deviceId", GameUtils.getDeviceID(MainActivity.this));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // The JSON text is wrapped in single quotes as the callback argument, for
                        // example a callback named cb produces javascript:cb('{"packageId":...}').
                        String postString = "javascript:" + appInfoCallback + "('" + appInfo.toString() + "')";
                        sendMsg2Game(postString);
                    }
                    break;

                    case 23: {
                        appInfoCallback = msg.getData().getString("callback");
                        // Replies with the device's local language string through the named
                        // callback, using the same single-quoted form as case 8.
                        String zoneInfo = GameUtils.getLocalLanguage(MainActivity.this.getApplicationContext());
                        String postString = "javascript:" + appInfoCallback + "('" + zoneInfo + "')";
                        sendMsg2Game(postString);
                    }
                    break;
                    case 26: {
                        String callbackName = msg.getData().getString("callback");
                        String infoUrl = null;
                        JSONObject object = new JSONObject();
                        try {
                            object.put("jsVersion", Gloable.appinfo.get("jsVersion"));
                            object.put("protoVersion", Gloable.appinfo.get("protoVersion"));
                            // If building the object fails, infoUrl stays null and the page
                            // receives the text 'null'.
                            infoUrl = object.toString();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                        String postString = "javascript:" + callbackName + "('" + infoUrl + "')";
                        sendMsg2Game(postString);
                    }
                    break;
                    case 29: {
                        // Copies each key of the JSON object into Gloable.rechargeProto; every
                        // value is cast to Integer.
                        String info = msg.getData().getString("info");
                        try {
                            JSONObject object = new JSONObject(info);
                            Iterator<String> iterator = object.keys();
                            while (iterator.hasNext()) {
                                String key = iterator.next();
                                Integer value = (Integer)object.get(key);
                                Gloable.rechargeProto.put(key, value);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                    case 9: {
                        String baseUrl = msg.getData().getString("info");
                        WebViewUrlProtocol.setBaseUrl(baseUrl);
                    }
                    break;
                    case 10: {
                        String fileCfg = msg.getData().getString("info");

                        WebViewUrlProtocol.setupNewFileCfg(fileCfg);

                    }
                    break;
                    case 11: {
                        WebViewUrlProtocol.clearLResCache();
                    }
                    break;
                    // Builds the script and two data URLs from baseUrl, curLang, jsVersion and
                    // protoVersion; any missing field throws JSONException, and then none of the
                    // URLs are set.
                    case 12: {

                        String fileCfg = msg.getData().getString("info");
                        try {
                            JSONObject object = new JSONObject(fileCfg);
                            String baseUrl = object.getString("baseUrl");
                            String curLang = object.getString("curLang");
                            Gloable.appinfo.put("curLang", curLang);
                            Gloable.langMoney = object.getJSONObject("langMoney");
                            Gloable.appinfo.put("base_url", baseUrl);

                            StringBuffer jsUrl = new StringBuffer(baseUrl);
                            // For "cn" with baseUrl B and jsVersion v1 the script is
                            // B/client/v1/main.js; for "en" it is B/client/v1/en_main.js.
                            if ("cn".equals(curLang)) {
                                jsUrl.append("/client/");
                                jsUrl.append(object.getString("jsVersion"));
                                jsUrl.append("/");
                                jsUrl.append("main.js");
                            } else {
                                jsUrl.append("/client/");
                                jsUrl.append(object.getString("jsVersion"));
                                jsUrl.append("/");
                                jsUrl.append(curLang);
                                jsUrl.append("_main.js");
                            }

                            // With curLang en and protoVersion p2 this gives
                            // B/proto/en/p2/data.ss; the preload URL below differs only in ending
                            // with preload.ss.
                            StringBuffer dataUrl = new StringBuffer(baseUrl);
                            dataUrl.append("/proto/").append(curLang + "/");
                            dataUrl.append(object.getString("protoVersion"));
                            dataUrl.append("/").append("data.ss");

                            StringBuffer preload = new StringBuffer(baseUrl);
                            preload.append("/proto/").append(curLang + "/");
                            preload.append(object.getString("protoVersion"));
                            preload.append("/").append("preload.ss");
                            WebViewUrlProtocol.setupJsFileCfg(jsUrl.toString(), dataUrl.toString(), preload.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                    case 13: {
                        try {
                            String callbackName = msg.getData().getString("callback");
                            // Reads only the first clip item; an empty clipboard or a non-text
                            // item is returned as an empty string.
                            if (callbackName != null && callbackName.length() > 0) {
                                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                                ClipData clipData = clipboard.getPrimaryClip();
                                String data = "";
                                if (clipData != null) {
                                    ClipData.Item obj = clipData.getItemAt(0);
                                    if (obj.getText() != null) {
                                        data = obj.getText().toString();
                                    }
                                }
                                // 转义剪贴板内容，避免破坏或注入js字符串
                                data = data.replace("\\", "\\\\").replace("'", "\\'")
                                        .replace("\n", "\\n").replace("\r", "\\r");
                                String cmd = "javascript:" + callbackName + "('" + data + "')";
                                sendMsg2Game(cmd);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                    case 14: {
                        String info = msg.getData().getString("info");
                        // Writes info to the clipboard as plain text with the label "text"; a null
                        // or empty info leaves the clipboard unchanged.
                        if (info != null && info.length() > 0) {
                            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                            ClipData clipData = ClipData.newPlainText("text", info);
                            clipboard.setPrimaryClip(clipData);
                        }


                    }
                    break;
                    case 15:
                        SdkWrap.getInstance().analysisLogEvent(msg.getData().getCharSequence("info", "").toString());
                        break;
                    case 27:
                        String info = msg.getData().getString("info");
                        try {
                            // info must be JSON with a "uri" field; openURI then hands it to
                            // whatever app handles a VIEW intent.
                            JSONObject object = new JSONObject(info);
                            String uri = object.getString("uri");
                            openURI(uri);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;

                    case 24:
                        SdkWrap.getInstance().closeUserCenter();
                        break;
                    case 28: {
                        // Tells the page true right away, before the JSON is parsed or the SDK
                        // share is called, so the page gets true even when the share later fails.
                        String postString = "javascript:" + msg.getData().getString("callback") + "(true)";
                        sendMsg2Game(postString);

                        String shareImgUrl = msg.getData().getString("info");
                        try {
                            JSONObject object = new JSONObject(shareImgUrl);
                            String uri = object.getString("uri");
                            SdkWrap.getInstance().shareMessage(uri);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                    break;
                    case 31: {
                        String orderId = msg.getData().getString("info");
                        SdkWrap.getInstance().rechargeCompleted(orderId);
                        break;
                    }
                    case 25:
                        // Closes the activity and ends the process, the same exit path as the
                        // negative button in showReconnectTip.
                        finish();
                        System.exit(0);
                        break;
                    case 30:
                        SdkWrap.getInstance().scoreHandle();
                        break;
                    case 32:
                        String email = msg.getData().getString("info");
                        SdkWrap.getInstance().sendEmail(email);
                        break;
                    default:
                        break;
                }
                return false;
            }
        };

        mHandler = new Handler(callback);
    }

    /**
     * The audit request runs first so that a game URL returned by the server is already in
     * Gloable.appinfo when loadWebView reads it.
     */
    private void starGame() {
        requestAuditAndUpdate();
        webLoadGame();
    }

    // 审核状态和 游戏是否更新更新单独起线程运行，
    private void requestAuditAndUpdate() {
        // 查询适配
        TreeMap<String, Object> paramMap = new TreeMap<String, Object>();
        // TreeMap keeps the parameters in key order; the request is posted as form data with up to
        // three tries.
        paramMap.put(Gloable.APP_ID, Gloable.appinfo.get("packageId"));
        paramMap.put("version", GameUtils.getAppVersion(MainActivity.this));
        paramMap.put("sub_pkg_id", Gloable.appinfo.get("subPkgId"));

        int tryTimes = 3;
        String responseResult = GameUtils.sendPost(RequestAddress.auditStateUrl, paramMap, tryTimes, "form");
        try {
            if (responseResult != null && !responseResult.isEmpty()) {

                JSONObject jsonObject = new JSONObject(responseResult);
                int status = jsonObject.getInt("status");
                // Status 0 with a non-empty "url" replaces the configured game URL; every status,
                // 0 or not, is stored as auditState.
                if (status == 0) {
                    String iWebUrl = jsonObject.getString("url");
                    if (iWebUrl != null && !iWebUrl.isEmpty()) {
                        Gloable.appinfo.put("gameUrl", iWebUrl);
                    }
                }

                Gloable.appinfo.put("auditState", String.valueOf(status));

                // 配置文件中 updateSwitch 为 true 时才检查apk更新
                if (Gloable.appinfo.containsKey("updateSwitch")) {
                    // updateSwitch must exist and equal "true"; only update_type 1 to 3 with
                    // non-empty update_url and update_version leads to the version check.
                    if (Gloable.appinfo.get("updateSwitch").equals("true")) {

                        int updateType = jsonObject.getInt("update_type");
                        if (updateType >= 1 && updateType <= 3) {

                            String apkUrl = jsonObject.getString("update_url");
                            String apkVer = jsonObject.getString("update_version");

                            if (apkUrl != null && apkVer != null) {
                                if (!apkUrl.isEmpty() && !apkVer.isEmpty()) {
                                    AppUpdate appUpdate = new AppUpdate(MainActivity.this);
                                    // The receiver is registered for DownloadManager completion
                                    // broadcasts before the download is started by appUpdate.run.
                                    registerReceiver(appUpdate,
                                            new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
                                    if (AppUpdate.checkUpate(MainActivity.this, apkVer, false)) {
                                        appUpdate.run(responseResult);
                                        // Blocks the automatic SDK login in onInitResult and in
                                        // handler case 2 for the rest of this activity's life.
                                        this.isUpdate = true;
                                    }
                                }
                            }
                        }
                    }
                }

            } else {
                // An empty response and a JSON parse error both fall back to auditState "2".
                Gloable.appinfo.put("auditState", "2");
            }
        } catch (JSONException e) {
            Gloable.appinfo.put("auditState", "2");
            GameUtils.log("request audit error : get json data error ->" + e);
        }
    }

    private void loadWebView(IGameWebView webView) {
        if (this.checkWebgl) {
            // Only when checkWebgl is set is the old view detached and its history and cache
            // cleared before the new one is attached.
            this.webViewContentLinearLayout.removeView((View) this.gameWebView);
            ((GameSysWebView)this.gameWebView).clearHistory();
            ((GameSysWebView)this.gameWebView).clearCache(true);
        }

        this.gameWebView = null;
        this.gameWebView = webView;
        // The view gets mHandler so page requests reach the switch in initSdkHandle.
        webView.setHandler(mHandler);
        webViewContentLinearLayout = (LinearLayout) findViewById(R.id.abc_control_padding_material);
        layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        webViewContentLinearLayout.addView((View) webView, layoutParams);

        String gameUrl = Gloable.appinfo.get("gameUrl");
        // The current time is appended as a t parameter so each load uses a different URL; "&"
        // assumes gameUrl already has a query string, as the one from getGameUrl does.
        String url = new StringBuffer(gameUrl).append("&t=").append(System.currentTimeMillis()).toString();
        webView.loadUrl(url);
    }

    private void webLoadGame() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Creates the view only on first use; a later call reuses the existing one.
                if (null == gameWebView) {
                    loadWebView(new GameSysWebView(MainActivity.this));
                } else {
                    loadWebView(gameWebView);
                }

                initSdkWrap();
            }
        });
    }

    /**
     * Posts to the UI thread because the callers include SDK callbacks and worker threads, and the
     * script is run on the web view from there.
     */
    private void sendMsg2Game(final String callJsStr) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                gameWebView.evaluateJavascript0(callJsStr);
            }
        });
    }

    public String getGameData(String data) {
        return Gloable.LOGIN_GAME + "('" + data + "')";
    }

    /**
     * Fades the splash image from transparent to opaque over 300 ms and keeps it opaque
     * afterwards; handler case 7 later removes it.
     */
    private void runBrightFlashImage() {
        flashImage = (ImageView) findViewById(R.id.abc_control_corner_material);
        AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(300);//设置动画的时间
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });
        flashImage.startAnimation(animation);
    }

    //移除游戏启动时的闪屏图片
    private void runBlackFlashImage() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Looks the image up again and removes it from its parent; a second case 7 finds
                // no view and does nothing.
                ImageView blackFlashImage = (ImageView) findViewById(R.id.abc_control_corner_material);
                if (blackFlashImage != null) {
                    ViewGroup viewGroup = (ViewGroup) blackFlashImage.getParent();
                    if (viewGroup != null && viewGroup instanceof ViewGroup) {
                        viewGroup.removeView(blackFlashImage);
                    }
                }
            }
        });
    }

    void openURI(final String uri) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                Uri content_url = Uri.parse(uri);
                intent.setData(content_url);
                try {
                    // Without an app that can open the URI, the exception is only logged.
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
    }


    ///////////////////sdk lifecylen
    @Override
    protected void onStart() {
        super.onStart();
        SdkWrap.getInstance().onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        SdkWrap.getInstance().onPause();
        // The page keeps running while the SDK float window shows or during an in-game account
        // switch; otherwise it pauses with the activity.
        if (!SdkWrap.isShowFloat && gameWebView != null && !ON_GMAE_SWITCH)
            gameWebView.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing the switch flag here means only the single pause during a switch is skipped.
        ON_GMAE_SWITCH = false;
        SdkWrap.getInstance().onResume();
        if (gameWebView != null)
            gameWebView.onResume();
    }

    @Override
    protected void onStop() {
        SdkWrap.getInstance().onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Partially written update files are removed before the handler queue and web view are
        // torn down.
        deleteDownlist();

        if (mHandler != null) {
            // A null token removes every pending message and callback, so no queued page request
            // runs after destroy.
            mHandler.removeCallbacksAndMessages(null);
        }
        SdkWrap.getInstance().onDestroy();
        if (gameWebView != null)
            gameWebView.destroy();
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SdkWrap.getInstance().onRestart();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SdkWrap.getInstance().onNewIntent(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SdkWrap.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back presses are never passed to super; the SDK's exit flow decides whether the app
        // closes.
        SdkWrap.getInstance().onExit();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        SdkWrap.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        SdkWrap.getInstance().onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        SdkWrap.getInstance().onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onAttachedToWindow() {
        SdkWrap.getInstance().onAttachedToWindow();
    }
    ///////////////////sdk lifecylen end


    //////////////////
    //删除没有下载完的覆盖文件，保持完整性。
    public void deleteDownlist() {
        // An empty list returns at once; otherwise each entry is checked and the list ends up
        // empty.
        if (writeflist.size() <= 0) {
            return;
        }

        Iterator<HashMap<String, Integer>> iterator = writeflist.iterator();
        while (iterator.hasNext()) {
            Map<String, Integer> http = iterator.next();
            Iterator<Map.Entry<String, Integer>> entrys = http.entrySet().iterator();
            while (entrys.hasNext()) {
                Map.Entry<String, Integer> entry = entrys.next();
                String path = entry.getKey();
                File file = new File(path);
                if (file.exists()) {
                    // Before deleting, the stored version for that file is cleared, so a leftover
                    // main.js resets gameVer, data.ss resets dataVer and preload.ss resets
                    // preloadVer to an empty string.
                    if (path.contains("main.js")) {
                        GameUtils.setCodeAndData(this, "gameVer", "");
                    } else if (path.contains("data.ss")) {
                        GameUtils.setCodeAndData(this, "dataVer", "");
                    } else if (path.contains("preload.ss")) {
                        GameUtils.setCodeAndData(this, "preloadVer", "");
                    }

                    file.delete();
                }
            }
            // Each map is removed as it is finished; the clear below then leaves the list empty
            // even if another thread added entries during the loop.
            iterator.remove();
        }
        writeflist.clear();
    }

}
