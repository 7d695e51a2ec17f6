/*
 * Runs an Easy2Pay purchase in two steps. easy2Pay checks the merchant id and secret key from
 * PayConfigManager, shows a progress dialog, builds the Easy2Pay client with its listener and then
 * calls getPtxid. getPtxid asks the server for a transaction id; on success it stores the id in
 * ptxid, sets it on the client and starts pay(). The listener returns that id when the library
 * asks for a transaction and maps the final result to the caller's purchase listener. The
 * singleton keeps the context, trade info, dialog and client between these calls, and init sets
 * the client id that getPtxid sends.
 */
package com.welvaren.sdk.pay.specialway;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;

import com.android.easy2pay.CheckPaymentStatusCallback;
import com.android.easy2pay.CreateTransactionCallback;
import com.android.easy2pay.Easy2Pay;
import com.android.easy2pay.Easy2PayListener;
import com.android.easy2pay.PayResult;
import com.welvaren.net.ErrorMsg;
import com.welvaren.net.SsjjPurchaseCallBackListener;
import com.welvaren.net.SsjjRequestCallBack;
import com.welvaren.net.WelvarenTradeInfo;
import com.welvaren.sdk.StringResources;
import com.welvaren.sdk.DialogHelper;
import com.welvaren.sdk.base.login.LoginManager;
import com.welvaren.sdk.ServerUrls;
import com.welvaren.sdk.pay.config.PayConfigManager;
import com.welvaren.xutils.HttpUtils;
import com.welvaren.xutils.http.client.HttpMethod;
import com.welvaren.xutils.http.RequestParams;

/**
 * 泰国的易币付支付处理类。
 */
public class SsjjThaiSsjjEasy2Pay {
    
    WelvarenTradeInfo welvarenInfo;
    
    /**
     * getInstance creates this instance on its first call, with no locking.
     */
    private static SsjjThaiSsjjEasy2Pay mEasy2Pay;
    
    Context mContext;

    /**
     * Holds the transaction id the server returned in getPtxid; the listener reads it in
     * onCreateTransaction.
     */
    String ptxid;

    ProgressDialog progressDialog;
    
    Easy2Pay easy2PayClient;

    Handler handler = new Handler();

    private String mClientId;
    private String mClientKey;

    public static SsjjThaiSsjjEasy2Pay getInstance() {
        if (mEasy2Pay == null)
            mEasy2Pay = new SsjjThaiSsjjEasy2Pay();
        return mEasy2Pay;
    }

    /**
     * Starts a purchase. If either config value equals the empty string, only an alert is shown
     * and the purchase listener is never called.
     */
    public void easy2Pay(Context context, WelvarenTradeInfo payInfo, SsjjPurchaseCallBackListener listener) {
        this.mContext = context;
        this.welvarenInfo = payInfo;
        //泰国易币付充值相关参数
        String thaiEasy2IdStr = PayConfigManager.merchantId;
        String thaiEasy2KeyStr = PayConfigManager.secretKey;
        if (!"".equals(thaiEasy2IdStr) && !"".equals(thaiEasy2KeyStr)) {
            // The dialog cannot be cancelled (last argument false). It stays open until the server
            // request in getPtxid ends.
            progressDialog = ProgressDialog.show(mContext, StringResources.get("请稍后"), StringResources.get("发送订单中..."), true, false);
            easy2PayClient = new Easy2Pay(context, thaiEasy2IdStr, thaiEasy2KeyStr, 60, true, Easy2Pay.Language.TH);
            // The listener keeps the caller's purchase listener, so the library's final result
            // reaches the caller through onFinish.
            SsjjEasy2PayListener sdkEasy2PayListener = new SsjjEasy2PayListener(mContext, listener);
            easy2PayClient.setEasy2PayListener(sdkEasy2PayListener);
            // This runs only after easy2PayClient is assigned, because the request's onSuccess
            // uses that client.
            getPtxid();
        } else {
            DialogHelper.showAlert(mContext, "警告提示", "没有获取到所需的充值信息，请联系技术支持");
        }
    }

    /**
     * Sends a GET to the server with the common params, the logged-in user's token, mClientId, and
     * the server id, amount and callback info of the current trade. It reads welvarenInfo and
     * easy2PayClient, so easy2Pay must have set them first.
     */
    public void getPtxid() {
        String url = ServerUrls.getBaseUrl() + "pay/easy2pay/get_order_info";
        RequestParams parameters = new RequestParams();
        LoginManager.paramsHelper.addCommonParams(parameters);
        parameters.addParameter("oauth_token", LoginManager.getInstance().getUserInfo().token);
        parameters.addParameter("client_id", mClientId);
        parameters.addParameter("server_id", welvarenInfo.serverId);
        parameters.addParameter("get_money", welvarenInfo.money);
        parameters.addParameter("callback_info", welvarenInfo.callbackInfo);
        new HttpUtils().send(HttpMethod.GET, url, parameters, new SsjjRequestCallBack<String>() {

            @Override
            public void onFailure(ErrorMsg error) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // On failure the purchase listener is not called; the user sees only the server's
                // error message.
                DialogHelper.showAlert(mContext, "警告提示", error.message);
            }

            @Override
            public void onSuccess(String result) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // The response body is used as the transaction id exactly as received.
                ptxid = result;
                easy2PayClient.setTransactionID(result);
                // pay() hands control to the library, which then calls back into
                // SsjjEasy2PayListener.
                easy2PayClient.pay();
            }

        });
    }

    /**
     * Connects the library's callbacks to the caller's purchase listener and to the ptxid stored
     * by the outer instance.
     */
    class SsjjEasy2PayListener implements Easy2PayListener {

        SsjjPurchaseCallBackListener mListener;
        Context mContext;
        SsjjEasy2PayListener(
                Context context, SsjjPurchaseCallBackListener listener) {
            mContext = context;
            mListener = listener;
        }

        @Override
        public void onCheckPaymentStatusCallback(
                CheckPaymentStatusCallback callback) {
            // Every status check is answered with false.
            callback.isPaymentSuccess(false);
        }

        @Override
        public void onCreateTransaction(
                final CreateTransactionCallback callback) {
            currentPayId = ptxid;
            // If no id has been fetched, this reports failure with an empty id instead of passing
            // null.
            callback.onTrasactionID(ptxid != null, ptxid != null ? ptxid : "");
        }

        String currentPayId;
        @Override
        public void onFinish(String transactionID, PayResult result) {

            currentPayId = null;

            // Cancel, Failure and Success each call exactly one method on the purchase listener.
            switch (result) {
            case Cancel:
                mListener.onCancel();
                break;
            case Failure:
                mListener.onFailed();
                break;
            case Success:
                mListener.onSuccess();
                break;
            }
        }
    }

    /**
     * Stores the client id and key. getPtxid sends the id as client_id.
     */
    public void init(String clientId, String clientKey) {
        mClientId = clientId;
        mClientKey = clientKey;
    }

}
