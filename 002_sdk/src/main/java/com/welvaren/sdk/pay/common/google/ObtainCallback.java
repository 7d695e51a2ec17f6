/*
 * BasePay.obtainSku calls obtainSuc with the unchanged purchase object when the server answers
 * code "0". Otherwise it calls obtainFailed with the raw answer or error text.
 */
package com.welvaren.sdk.pay.common.google;

/**
 * Hears whether the server granted the item of a purchase (obtainSuc gets the purchase back).
 */
interface ObtainCallback {

	void obtainSuc(Object obj);

	void obtainFailed(String msg);
}
