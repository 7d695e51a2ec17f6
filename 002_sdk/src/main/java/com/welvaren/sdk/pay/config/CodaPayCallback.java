/*
 * Turns the server's answer to the order request sent by CodaPayHelper into UI. On code "0" with a
 * non-empty result, it stores the returned URL in CodaPayHelper.payUrl and opens it in a
 * WebDialog. Otherwise it logs the reply and shows a Toast with the server's text or a network
 * message.
 */
package com.welvaren.sdk.pay.config;

import android.widget.Toast;

import com.welvaren.sdk.base.ui.WebDialog;
import com.welvaren.utils.SsjjLog;
import com.welvaren.xutils.exception.HttpException;
import com.welvaren.xutils.http.ResponseInfo;
import com.welvaren.xutils.http.callback.RequestCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the pay-order response. Every path dismisses the progress dialog.
 */
class CodaPayCallback extends RequestCallBack {

    /**
     * Supplies context and progressDialog, which are read when the response arrives, so they
     * reflect the helper's state at that moment.
     */
    final CodaPayHelper owner;

    CodaPayCallback(CodaPayHelper helper) {
        this.owner = helper;
    }

    @Override
    public void onFailure(HttpException error, String msg) {

        // msg is shown as given; when onSuccess gets a null body, it is the fixed network-failure
        // text.
        Toast.makeText(owner.context, msg, Toast.LENGTH_SHORT).show();
        if (owner.progressDialog != null) {
            owner.progressDialog.dismiss();
        }
    }

    @Override
    public void onSuccess(ResponseInfo responseInfo) {
        // The body is cast to String, so the request must deliver a text result.
        String result = (String) responseInfo.result;
        if (result != null) {
            try {
                JSONObject obj = new JSONObject(result);
                // getString throws JSONException when "code" or "result" is missing; that lands in
                // the catch, which shows the generic network message.
                String code = obj.getString("code");
                // Both conditions are needed. For example, {"code":"0","result":""} takes the else
                // branch, is logged and shows no web page.
                if ("0".equals(code) && !"".equals(obj.getString("result"))) {
                    if (owner.progressDialog != null) {
                        owner.progressDialog.dismiss();
                    }
                    CodaPayHelper.payUrl = obj.getString("result");
                    WebDialog codaPayWebView =
                        new WebDialog(owner.context, CodaPayHelper.payUrl, null);
                    codaPayWebView.show("CodaPay", "CODAPAY");
                } else {
                    if (owner.progressDialog != null) {
                        owner.progressDialog.dismiss();
                    }
                    String resString = obj.getString("result");
                    SsjjLog.error("code=" + obj.getString("code") + " result=" + resString);
                    if (resString != null) {
                        Toast.makeText(owner.context, resString, Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(owner.context, "Network connection failed, please try again later",
                    Toast.LENGTH_SHORT).show();
                if (owner.progressDialog != null) {
                    owner.progressDialog.dismiss();
                }
            }
        } else {
            // A null body goes through onFailure with a null exception, which reuses its Toast and
            // dialog dismissal.
            onFailure(null, "Network connection failed, please try again later");
        }
    }
}
