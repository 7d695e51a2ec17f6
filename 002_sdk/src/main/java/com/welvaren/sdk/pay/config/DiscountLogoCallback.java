/*
 * Records the discount logo path on PayConfigManager once the HTTP request for it succeeds. A
 * failure is ignored, so logoPath keeps its earlier value.
 */
package com.welvaren.sdk.pay.config;

import com.welvaren.utils.SsjjLog;
import com.welvaren.xutils.exception.HttpException;
import com.welvaren.xutils.http.ResponseInfo;
import com.welvaren.xutils.http.callback.RequestCallBack;

class DiscountLogoCallback extends RequestCallBack {

    final PayConfigManager payManager;
    /**
     * Fixed at construction and copied to payManager.logoPath only on success; the response body
     * is not read.
     */
    final String logoPath;

    DiscountLogoCallback(PayConfigManager manager, String logoPath) {
        this.payManager = manager;
        this.logoPath = logoPath;
    }

    @Override
    public void onFailure(HttpException error, String msg) {}

    @Override
    public void onSuccess(ResponseInfo responseInfo) {
        payManager.logoPath = logoPath;
        SsjjLog.info("折扣logo下载成功，路径：" + logoPath);
    }
}
