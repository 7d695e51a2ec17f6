/*
 * Stores the discount ratio image path in PayConfigManager.rebateImagePath when its HTTP request
 * succeeds. Failures do nothing, so the field keeps its previous value.
 */
package com.welvaren.sdk.pay.config;

import com.welvaren.utils.SsjjLog;
import com.welvaren.xutils.exception.HttpException;
import com.welvaren.xutils.http.ResponseInfo;
import com.welvaren.xutils.http.callback.RequestCallBack;

class DiscountRatioCallback extends RequestCallBack {

    final PayConfigManager payManager;
    /**
     * Given when the request is made and copied only on success; the response body itself is never
     * read.
     */
    final String ratioImagePath;

    DiscountRatioCallback(PayConfigManager manager, String ratioImagePath) {
        this.payManager = manager;
        this.ratioImagePath = ratioImagePath;
    }

    @Override
    public void onFailure(HttpException error, String msg) {}

    @Override
    public void onSuccess(ResponseInfo responseInfo) {
        payManager.rebateImagePath = ratioImagePath;
        SsjjLog.info("折扣比例图片下载成功，路径：" + ratioImagePath);
    }
}
