/*
 * Handles the reply to the pay config request. A code "0" reply with non-empty content is unpacked
 * into PayConfigManager statics, the channel parsers on payManager, PayState flags and
 * SdkConfig.areaCode. A non-"0" code, an empty content or a JSON error each turn third-party pay
 * off. In onSuccess, the optional listener is told the outcome before payManager.defaultListener
 * is notified.
 */
package com.welvaren.sdk.pay.config;

import com.welvaren.sdk.ResultCallback;
import com.welvaren.sdk.base.config.SdkConfig;
import com.welvaren.sdk.pay.state.PayState;
import com.welvaren.utils.SsjjLog;
import com.welvaren.xutils.exception.HttpException;
import com.welvaren.xutils.http.ResponseInfo;
import com.welvaren.xutils.http.callback.RequestCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the pay display config into static fields of PayConfigManager and PayState. It then
 * notifies the optional listener, and always payManager.defaultListener.
 */
class PayConfigCallback extends RequestCallBack {

    final PayConfigManager payManager;
    /**
     * May be null; every call on it is guarded.
     */
    final ResultCallback listener;

    PayConfigCallback(PayConfigManager manager, ResultCallback listener) {
        this.payManager = manager;
        this.listener = listener;
    }

    @Override
    public void onFailure(HttpException error, String msg) {
        // payManager.defaultListener gets onSuccess even on HTTP failure, so later loading still runs.
        // Third-party pay is hidden, and the listener gets the error code, or "1" when there is no
        // exception.
        payManager.defaultListener.onSuccess();
        PayState.showThirdPartyPay = false;
        if (listener != null) {
            listener.onFailure(error != null ? String.valueOf(error.getExceptionCode()) : "1");
        }
    }

    @Override
    public void onSuccess(ResponseInfo responseInfo) {
        String result = (String) responseInfo.result;
        SsjjLog.info("支付显示配置信息为：" + result);
        try {
            JSONObject obj = new JSONObject(result);
            // getString throws JSONException for a missing key, so a reply without "code" or
            // "content" goes to the catch, which reports "1" and hides third-party pay.
            String code = obj.getString("code");
            if ("0".equals(code) && !"".equals(obj.getString("content"))) {
                // content and pay_list are JSON objects sent as strings, so they are parsed a
                // second time. The same holds for hide_pay_list, payment_conf and rebate below.
                JSONObject payList_obj = new JSONObject(obj.getString("content"));
                JSONObject payMethods_obj = new JSONObject(payList_obj.getString("pay_list"));
                // Each optional key only overwrites its static field when it is present; a missing
                // key keeps the value from any earlier load.
                if (payList_obj.has("plat_currency")) {
                    PayConfigManager.currencyCode = payList_obj.getString("plat_currency");
                }
                if (payList_obj.has("in_app_product_name")) {
                    PayConfigManager.goldUnit = payList_obj.getString("in_app_product_name");
                }
                if (payList_obj.has("plat_money")) {
                    // platMoneyType is reset to 0 only together with plat_money.
                    PayState.platMoneyType = 0;
                    PayConfigManager.countryCode = payList_obj.getString("plat_money");
                }
                if (payList_obj.has("min_plat_money")) {
                    PayConfigManager.defaultChannel = payList_obj.getString("min_plat_money");
                }
                if (payList_obj.has("area_code")) {
                    PayConfigManager.region = payList_obj.getString("area_code");
                }
                // This is copied even when area_code was absent, so SdkConfig then gets whatever
                // region held before, possibly from an earlier reply.
                SdkConfig.getInstance(payManager.context)
                    .areaCode =
                    PayConfigManager.region;

                // Every channel parser gets the same pay_list object and runs in this fixed order,
                // before the show and hide keys below are read.
                payManager.parseGoogleWallet(payMethods_obj);

                payManager.parseCodapay(payMethods_obj);
                payManager.parseGmolTelenor(payMethods_obj);
                payManager.parsePaypal(payMethods_obj);
                payManager.parseEasy2Pay(payMethods_obj);
                payManager.parseNewEasy2Pay(payMethods_obj);
                payManager.parseGmolPrepaidCard(payMethods_obj);
                payManager.parseMycardIngame(payMethods_obj);
                payManager.parseGmolEWallet(payMethods_obj);
                payManager.parseUpayTravellet(payMethods_obj);
                payManager.parsePagsmile(payMethods_obj);
                payManager.parseInternetBanking(payMethods_obj);
                payManager.parsePrepaidCard(payMethods_obj);

                // Boolean.valueOf is true only for "true" in any letter case; for example "1" or
                // "yes" gives false.
                if (payList_obj.has("show_3rd_party_pay")) {
                    PayState.showThirdPartyPay =
                        Boolean.valueOf(payList_obj.getString("show_3rd_party_pay"));
                    SsjjLog.info("后台显示第三方充值:" +
                        String.valueOf(PayState.showThirdPartyPay));
                }

                if (payList_obj.has("hide_pay_list")) {
                    JSONObject hidePackageObj =
                        new JSONObject(payList_obj.getString("hide_pay_list"));
                    payManager.parseStringLists(hidePackageObj);
                }

                if (payList_obj.has("payment_conf")) {
                    JSONObject hidePackageObj =
                        new JSONObject(payList_obj.getString("payment_conf"));
                    payManager.parseUiConfig(hidePackageObj);
                }

                if (payList_obj.has("rebate")) {
                    JSONObject rebateObj =
                        new JSONObject(payList_obj.getString("rebate"));
                    payManager.parseBrazilConfig(rebateObj);
                }

            } else {
                // 没获取到支付渠道列表，则判断为无第三方充值渠道显示
                PayState.showThirdPartyPay = false;
            }
            // The listener gets onSuccess for a non-"0" code too, after showThirdPartyPay has been
            // cleared; only a JSON error makes it onFailure.
            if (listener != null) {
                listener.onSuccess();
            }
        } catch (JSONException e) {
            // "1" is the same code that onFailure reports when there is no HTTP exception.
            if (listener != null) {
                listener.onFailure("1");
            }
            PayState.showThirdPartyPay = false;
        }
        // Runs after every parse path, including JSON errors, so payManager.defaultListener is notified
        // once per response.
        payManager.defaultListener.onSuccess();
    }
}
