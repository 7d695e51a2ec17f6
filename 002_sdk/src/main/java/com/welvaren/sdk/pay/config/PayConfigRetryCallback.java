/*
 * Listens for the pay config result and asks for it again after a failure. While
 * PayConfigManager.requestCount is below 3, a failure is logged and loadPayConfig runs again with
 * the same context. Otherwise, and after any success, the count is set back to 0.
 */
package com.welvaren.sdk.pay.config;

import android.content.Context;

import com.welvaren.sdk.ResultCallback;
import com.welvaren.utils.SsjjLog;

class PayConfigRetryCallback implements ResultCallback {

    final PayConfigManager payManager;
    final Context context;

    PayConfigRetryCallback(PayConfigManager manager, Context context) {
        this.payManager = manager;
        this.context = context;
    }

    @Override
    public void onSuccess() {
        SsjjLog.info("GetPayConfig请求成功");
        PayConfigManager.requestCount = 0;
    }

    @Override
    public void onFailure(String result) {
        // retry the config request until the limit is reached
        if (PayConfigManager.requestCount < 3) {
            SsjjLog.error("GetPayConfig请求失败:" + result);
            payManager.loadPayConfig(context);
        } else {
            PayConfigManager.requestCount = 0;
        }
    }
}
