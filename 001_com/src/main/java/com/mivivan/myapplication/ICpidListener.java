/*
 * Answer to a pay-info request: onGetCpid gets the filled PayInfo, and onFailed gets nothing.
 */
package com.mivivan.myapplication;

public interface ICpidListener {
    void onGetCpid(PayInfo payInfo);

    void onFailed();
}
