/*
 * Sends an order request for the trade given to setup() and hands the reply to CodaPayCallback.
 * setup() must run before startPay(), because startPay reads context, clientId and tradeInfo. The
 * callback later reads context and progressDialog from this shared instance and writes payUrl.
 */
package com.welvaren.sdk.pay.config;

import android.app.ProgressDialog;
import android.content.Context;

import com.welvaren.net.WelvarenTradeInfo;
import com.welvaren.sdk.ServerUrls;
import com.welvaren.sdk.StringResources;
import com.welvaren.sdk.base.login.LoginManager;
import com.welvaren.sdk.base.util.CookieUtils;
import com.welvaren.xutils.HttpUtils;
import com.welvaren.xutils.http.RequestParams;
import com.welvaren.xutils.http.client.HttpMethod;

public class CodaPayHelper {

    /**
     * Written by CodaPayCallback with the URL returned by the server; being static, it holds only
     * the latest order's URL.
     */
    static String payUrl;
    private static CodaPayHelper instance;

    Context context;
    ProgressDialog progressDialog;

    private String clientId;
    private WelvarenTradeInfo tradeInfo;

    public static CodaPayHelper getInstance() {
        if (instance == null) {
            instance = new CodaPayHelper();
        }
        return instance;
    }

    public void startPay(String type) {

        // Indeterminate and not cancelable, so it stays on screen until CodaPayCallback dismisses
        // it.
        progressDialog =
            ProgressDialog.show(context, StringResources.get("请稍后"), StringResources.get("发送订单中..."), true, false);
        String baseUrl = ServerUrls.getBaseUrl();
        String url = baseUrl + "pay/center/pay";
        RequestParams params = new RequestParams();
        params.addParameter("pay_type_key", "codapay");
        // The common parameters are added before the order-specific ones; type is passed through
        // unchanged as pay_type.
        LoginManager.paramsHelper.addCommonParams(params);
        params.addParameter("oauth_token", LoginManager.getInstance()
            .getUserInfo().token);
        params.addParameter("client_id", clientId);
        params.addParameter("server_id", tradeInfo.serverId);
        params.addParameter("get_money", tradeInfo.money);
        params.addParameter("currency_code", tradeInfo.curtype);
        params.addParameter("pay_type", type);
        params.addParameter("callback_info", tradeInfo.callbackInfo);
        HttpUtils http = new HttpUtils();
        // The cookie for this context is sent as a header on the GET request.
        params.addHeader("Cookie", CookieUtils.getCookie(context));
        http.send(HttpMethod.GET, url, params,
            new CodaPayCallback(this));
    }

    public void setup(String clientId, Context context, WelvarenTradeInfo tradeInfo) {
        this.clientId = clientId;
        this.context = context;
        this.tradeInfo = tradeInfo;
    }
}
