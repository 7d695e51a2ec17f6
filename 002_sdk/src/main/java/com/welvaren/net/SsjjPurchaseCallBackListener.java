/*
 * Callback for the three outcomes of a purchase: success, failure or cancel.
 */
package com.welvaren.net;

public interface SsjjPurchaseCallBackListener {

    void onSuccess();

    void onFailed();

    void onCancel();
}
