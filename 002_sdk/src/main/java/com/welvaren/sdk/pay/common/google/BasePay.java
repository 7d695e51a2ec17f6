/*
 * Holds what every Google Play pay implementation shares: the context, key, trade info and init
 * callback of the current payment, which subclasses fill in init and pay. It also holds helpers
 * subclasses call during a purchase. obtainSku sends the purchase to pay/gwallet/obtain_sku as a
 * GET with the user's login parameters, and its answer arrives on the main thread through
 * ObtainCallback. The result methods log and show a short message.
 */
package com.welvaren.sdk.pay.common.google;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.welvaren.net.WelvarenTradeInfo;
import com.welvaren.sdk.ServerUrls;
import com.welvaren.sdk.StringResources;
import com.welvaren.sdk.base.login.LoginManager;
import com.welvaren.sdk.base.util.UiHelper;
import com.welvaren.utils.SsjjLog;
import com.welvaren.xutils.HttpUtils;
import com.welvaren.xutils.exception.HttpException;
import com.welvaren.xutils.http.RequestParams;
import com.welvaren.xutils.http.ResponseInfo;
import com.welvaren.xutils.http.callback.RequestCallBack;
import com.welvaren.xutils.http.client.HttpMethod;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Shared part of the Google Play pay: the state of the current payment, the double-click guard,
 * the item grant at the SDK server (obtainSku) and the result messages.
 */
public abstract class BasePay {

	/** Two pay requests within this many milliseconds count as one. */
	static final long CLICK_INTERVAL = 5000L;

	/**
	 * Used for the result toasts, so it must be set before any result method runs.
	 */
	Context mContext;
	String mSignatureBase64;
	WelvarenTradeInfo mTradeInfo;
	PayInitCallback googleWalletCallBack;
	/**
	 * Time of the last pay request let through; 0 at first, so the first request always passes.
	 */
	long lastClickTime;

	public abstract void init(Context ctx, String base64PublicKey);

	abstract void initGoogleWalletCallBack();

	public abstract void pay(Context ctx, WelvarenTradeInfo tradeInfo);

	abstract void dispose();

	public abstract boolean handleActivityResult(int requestCode, int resultCode, Intent data);

	public abstract void checkOrderOfGP(Context ctx, String purchaseData);

	final boolean isFastDoubleClick() {
		long now = System.currentTimeMillis();
		// For example, with the last accepted click at 0 ms, a click at 3000 ms is refused and 0
		// is kept, so a click at 5000 ms or later passes.
		if (now - lastClickTime < CLICK_INTERVAL) {
			return true;
		}
		lastClickTime = now;
		return false;
	}

	final String getTime() {
		// Local time such as "2000-01-31 13:05:09"; Locale.US keeps the digits ASCII whatever the
		// device language.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	/**
	 * An order is reported by its Google order id; a purchase without one has its item granted
	 * through obtainSku instead.
	 */
	final boolean isCanDoSendOrder(String orderId) {
		// Both null and "" count as having no order id.
		return !TextUtils.isEmpty(orderId);
	}

	/**
	 * Asks the SDK server to grant the purchased item; the listener gets the purchase back when the
	 * server answers code "0".
	 */
	final void obtainSku(final Object purchase, String sku, String originalJson, String purchaseToken,
			String signature, final ObtainCallback listener) {
		RequestParams params = new RequestParams();
		LoginManager.paramsHelper.addLoginParams(params);
		params.addParameter("productId", sku);
		params.addParameter("originalData", originalJson);
		params.addParameter("purchaseToken", purchaseToken);
		params.addParameter("signature", signature);
		// Purchase data travels in the URL query, because send appends GET parameters to the
		// address.
		new HttpUtils().send(HttpMethod.GET, ServerUrls.getBaseUrl() + "pay/gwallet/obtain_sku", params, new RequestCallBack() {
			@Override
			public void onSuccess(ResponseInfo responseInfo) {
				String result = (String) responseInfo.result;
				try {
					// Only a JSON answer whose code is the string "0" grants the item. Any other
					// code, or a body that is not JSON (logged), ends in obtainFailed with the raw
					// body.
					if ("0".equals(new JSONObject(result).optString("code"))) {
						listener.obtainSuc(purchase);
						return;
					}
				} catch (Exception e) {
					SsjjLog.error("SsjjGoogle", "obtainSku answer: " + e.getMessage());
				}
				listener.obtainFailed(result);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// Covers statuses of 300 and above and I/O errors; msg is the error body or the
				// exception text.
				listener.obtainFailed(msg);
			}
		});
	}

	void onGoogleWalletPaySucess() {
		SsjjLog.debug("SsjjGoogle", "google wallet pay success");
		// Shows the success text looked up through StringResources.
		UiHelper.showToast(mContext, StringResources.get("充值成功"));
	}

	void onGoogPayFail(String msg) {
		SsjjLog.error("SsjjGoogle", "google wallet pay failed: " + msg);
		UiHelper.showToast(mContext, StringResources.get("充值失败"));
	}

	void onGoogleWalletPayUnCompleteOrderSucess(String purchaseToken) {
		SsjjLog.debug("SsjjGoogle", "purchase consumed: " + purchaseToken);
	}
}
