/*
 * Callback for whether the billing connection is ready; BasePay keeps one in googleWalletCallBack.
 */
package com.welvaren.sdk.pay.common.google;

/**
 * Hears whether the connection to the billing service is ready for a purchase.
 */
interface PayInitCallback {

	void onInitSuccess();

	void onInitFailure();
}
