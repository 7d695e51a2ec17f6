/*
 * Adapts xutils request callbacks to simpler ones, passing on the answer's result or turning a
 * failure into an ErrorMsg.
 */
package com.welvaren.net;

import com.welvaren.xutils.exception.HttpException;
import com.welvaren.xutils.http.ResponseInfo;
import com.welvaren.xutils.http.callback.RequestCallBack;

/** Hands on the body of an answer, or the failure as an ErrorMsg. */
public abstract class SsjjRequestCallBack<T> extends RequestCallBack<T> {

    public abstract void onSuccess(T result);

    public abstract void onFailure(ErrorMsg error);

    @Override
    public void onSuccess(ResponseInfo<T> responseInfo) {
        onSuccess(responseInfo.result);
    }

    @Override
    public void onFailure(HttpException error, String msg) {
        // A null HttpException gives code 0, and the message is kept either way.
        onFailure(new ErrorMsg(error == null ? 0 : error.getExceptionCode(), msg));
    }
}
