/*
 * Runs in-app purchases through the Play Billing client and reports each completed purchase to a
 * server, consuming it only after the server accepts it. pay() stores the trade, connects the
 * client if needed and lets the init callback launch the billing flow, which carries the user and
 * server ids plus token and callback info in the account and profile identifiers.
 * onPurchasesUpdated checks each purchased item's signature and either reports it with price data
 * or hands it to obtainSku. queryInventory and checkOrderOfGP replay owned purchases that were
 * never consumed. The billing client, context, trade info and init callback are fields shared by
 * all these async paths.
 */
package com.welvaren.sdk.pay.common.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.welvaren.billing.security.PurchaseVerifier;
import com.welvaren.net.WelvarenTradeInfo;
import com.welvaren.sdk.DialogHelper;
import com.welvaren.sdk.PayStepRecorder;
import com.welvaren.sdk.ServerUrls;
import com.welvaren.sdk.WelvarenSDK;
import com.welvaren.sdk.StringResources;
import com.welvaren.sdk.base.config.SdkConfig;
import com.welvaren.sdk.base.login.LoginManager;
import com.welvaren.sdk.base.util.UiHelper;
import com.welvaren.utils.SsjjLog;
import com.welvaren.utils.codec.StringCodec;
import com.welvaren.xutils.HttpUtils;
import com.welvaren.xutils.exception.HttpException;
import com.welvaren.xutils.http.RequestParams;
import com.welvaren.xutils.http.ResponseInfo;
import com.welvaren.xutils.http.callback.RequestCallBack;
import com.welvaren.xutils.http.client.HttpMethod;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * Also the client's PurchasesUpdatedListener, so every purchase result from a launched flow comes
 * back through onPurchasesUpdated.
 */
public class SsjjHaiWaiGooglePayVersion3 extends BasePay implements PurchasesUpdatedListener {
	/**
	 * Success value of the "code" field in the server's order reply, compared as a string.
	 */
	private static final String SEND_ORDER_RESPONSE_RESULT_OK = "0";

	/**
	 * Built once by init and set back to null by dispose; pay() does nothing while it is null.
	 */
	BillingClient mBillingClient = null;

	/**
	 * Needs a non-null context; a null one leaves every field untouched. Repeated calls keep the
	 * first client but replace the context and the key later used by PurchaseVerifier.
	 */
	@Override
	public void init(Context ctx, String base64PublicKey) {
		if (ctx != null) {
			this.mContext = ctx;
			this.mSignatureBase64 = base64PublicKey;
			if (mBillingClient == null) {
				mBillingClient = BillingClient.newBuilder(ctx).setListener(this).enablePendingPurchases().build();
			}
		}
	}
	
	/**
	 * Rebuilt on each pay() so the callback reads the trade that was just stored;
	 * connectionService calls it once setup finishes.
	 */
	@Override
	void initGoogleWalletCallBack() {
		googleWalletCallBack = new PayInitCallback() {
			
			@Override
			public void onInitSuccess() {
				SsjjLog.debug("SsjjGoogle", "Google purchase init suc");
				String uid = LoginManager.getInstance().getUserInfo().uid;
				String token = LoginManager.getInstance().getUserInfo().token;
				if (mTradeInfo != null) {
					
					// For uid "123" and server "7" this gives "u__123s__7", the form
					// parsePayLoaderVersion3 splits back apart.
					String obfuscatedAccountId = "u__" + uid + "s__" + SdkConfig.getInstance(mContext).serverId;
					// Token followed by callback info with no separator; the parser takes the
					// first 32 characters as the token.
					String obfuscatedProfileId = token + mTradeInfo.callbackInfo;
					
					// The billing flow needs an Activity, so a plain context stops here without
					// launching anything.
					if (mContext instanceof Activity) {
						launchBillingFlow((Activity) mContext, mTradeInfo.sku, obfuscatedAccountId, obfuscatedProfileId);
					}
				}
			}
			
			@Override
			public void onInitFailure() {
				Log.e("SsjjGoogle", "Google purchase init Failed");
			}
		};
	}

	/**
	 * Entry point for a new purchase. A null context, null trade or missing client make it a
	 * no-op.
	 */
	@Override
	public void pay(Context ctx, WelvarenTradeInfo tradeInfo) {
		// Rapid repeat calls are dropped; onPurchasesUpdated moves the click time back when the
		// user cancels.
		if (!isFastDoubleClick()) {
			if (ctx != null && tradeInfo != null && mBillingClient != null) {
				this.mContext = ctx;
				this.mTradeInfo = tradeInfo;
				initGoogleWalletCallBack();

				// When the client is not ready, only the launch runs after connecting;
				// queryInventory runs only on this already-connected path.
				if (!mBillingClient.isReady()) {
					connectionService();
				} else {
					if (googleWalletCallBack != null) {
						googleWalletCallBack.onInitSuccess();
					}
					queryInventory();
				}
			}
		}
	}

	@Override
	void dispose() {
		// After this, pay() does nothing until init builds a new client.
		if (mBillingClient != null) {
			mBillingClient.endConnection();
			mBillingClient = null;
		}
	}

	/**
	 * Purchase results arrive through onPurchasesUpdated rather than an activity result, so this
	 * always returns false.
	 */
	@Override
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	/**
	 * 开始连接谷歌服务
	 */
	private void connectionService() {
		// Setup is async: the result reaches googleWalletCallBack, whose current instance decides
		// whether to launch a flow or replay purchases.
		SsjjLog.debug("SsjjGoogle", "start connect service");
		if (mBillingClient != null) {
			mBillingClient.startConnection(new BillingClientStateListener() {

				public void onBillingSetupFinished(BillingResult billingResult) {
					if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
						// The billing client is ready. You can query purchases
						// here.
						SsjjLog.debug("SsjjGoogle", "Connection suc");
						
						if (googleWalletCallBack != null) {
							googleWalletCallBack.onInitSuccess();
						}
						
					}else {

						if (googleWalletCallBack != null) {
							googleWalletCallBack.onInitFailure();
						}
						
						SsjjLog.debug("SsjjGoogle", "start connect service response: " + billingResult.getDebugMessage() + ",errorCode:" + billingResult.getResponseCode());
					}
				}

				// Only logs here; a later pay() sees isReady() false and starts a new connection.
				public void onBillingServiceDisconnected() {
					SsjjLog.debug("SsjjGoogle", "Disconnection service");
				}
			});
		}
	}

	/**
	 * 查询商品信息
	 */
	private void querySkuDetails(final String skuType, List skuList,final SkuDetailsResponseListener listener) {
		// When the client is not ready nothing is queried and the listener is never called, so
		// callers get no reply at all.
		if (mBillingClient.isReady()){
			SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(skuType).build();
			mBillingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
				@Override
				public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
					// Failed lookups only log; the caller's listener runs only on OK.
					if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
						listener.onSkuDetailsResponse(billingResult, skuDetailsList);
					} else {
						SsjjLog.debug("SsjjGoogle", "查询商品资料失败:" + billingResult.getDebugMessage());
					}
				}
			});
		}
	}
	
	/**
	 * 启动google wallet付款
	 */
	final void launchBillingFlow(final Activity mActivity, final String sku, final String obfuscatedAccountId,final String obfuscatedProfileId) {
		
		// A single-SKU lookup comes first because the flow params need a SkuDetails, not just the
		// SKU string.
		if (mBillingClient.isReady() && mActivity != null) {
			List skuList = new ArrayList();
			skuList.add(sku);
			querySkuDetails(BillingClient.SkuType.INAPP, skuList, new SkuDetailsResponseListener() {
				@Override
				public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
					if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
						// One flow is launched for each returned detail; a query for one SKU
						// normally returns at most one.
						for (SkuDetails skuDetail : skuDetailsList) {
							SsjjLog.debug("SsjjGoogle", "onSkuDetailsResponse: " + skuDetail.getSku());
							SsjjLog.debug("SsjjGoogle", "obfuscatedAccountId: " + StringCodec.encode(obfuscatedAccountId) + ",obfuscatedAccountId length: " + StringCodec.encode(obfuscatedAccountId).length());
							SsjjLog.debug("SsjjGoogle", "obfuscatedProfileId length: " + obfuscatedProfileId.length());

							// Only warns with a toast; the flow is still launched with the full
							// value.
							if (obfuscatedProfileId.length() > 64) {
								UiHelper.showToast(mActivity, "obfuscatedProfileId 长度大于64：" + obfuscatedProfileId.length());
							}
							// The account identifier passes through StringCodec.encode, and
							// parsePayLoaderVersion3 reverses it with StringCodec.decode.
							BillingFlowParams flowParams = BillingFlowParams.newBuilder()
									.setSkuDetails(skuDetail)
									.setObfuscatedAccountId(StringCodec.encode(obfuscatedAccountId))
									.setObfuscatedProfileId(obfuscatedProfileId)
									.build();

							// The returned result covers only the launch; the purchase outcome
							// comes later in onPurchasesUpdated.
							BillingResult result = mBillingClient.launchBillingFlow(mActivity, flowParams);

							SsjjLog.debug("SsjjGoogle", "launchBillingFlow: BillingResponse " + result.getResponseCode() + ",debugMessage:" + result.getDebugMessage());
						}
					}
				}
			});
		}
	}

	/**
	 * Called by the billing client after a launched flow, on its callback thread.
	 */
	@Override
	public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
		// OK with a null list is not handled here and falls through to the toast branch below.
		if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
			SsjjLog.debug("SsjjGoogle", "onPurchasesUpdated() - purchase successful");
			googlePurchaseSuc(purchases);
		} else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
			SsjjLog.debug("SsjjGoogle", "onPurchasesUpdated() - user cancelled the purchase flow - skipping");
			// 重置防重复点击的计时
			lastClickTime = System.currentTimeMillis() - CLICK_INTERVAL;
		} else {
			// Covers every other code, such as pending or errored flows, and shows the user a wait
			// message rather than an error.
			SsjjLog.debug("SsjjGoogle", "onPurchasesUpdated() got unknown resultCode: " + billingResult.getResponseCode());
			UiHelper.showToast(mContext, StringResources.get("充值中，请耐心等候"));
		}
	}

	/**
	 * 谷歌付款成功
	 */
	private void googlePurchaseSuc(List purchases) {
		// Purchases are handled in list order; each one is independent except for the break below.
		if (purchases == null || purchases.size() == 0)
			return;

		Iterator recordIter = purchases.iterator();
		Purchase purchase = null;

		while (recordIter.hasNext()) {
			purchase = (Purchase) recordIter.next();
			// Only PURCHASED items are reported; pending ones are logged and left for a later
			// queryInventory.
			if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
				if (purchase.getAccountIdentifiers() != null) {
					SsjjLog.debug("SsjjGoogle", "Purchase ObfuscatedAccountId: " + purchase.getAccountIdentifiers().getObfuscatedAccountId());
					String profileId = purchase.getAccountIdentifiers().getObfuscatedProfileId();
					SsjjLog.debug("SsjjGoogle", "Purchase ObfuscatedProfileId length: " + (profileId == null ? 0 : profileId.length()));
				}

				SsjjLog.debug("SsjjGoogle", "Purchase OriginalJson: " + purchase.getOriginalJson());
				SsjjLog.debug("SsjjGoogle", "Purchase Signature: " + purchase.getSignature());
				SsjjLog.debug("SsjjGoogle", "Purchase sku: " + purchase.getSku());
				SsjjLog.debug("SsjjGoogle", "Purchase DeveloperPayload: " + purchase.getDeveloperPayload());
				SsjjLog.debug("SsjjGoogle", "Purchase OrderId: " + purchase.getOrderId());
				SsjjLog.debug("SsjjGoogle", "Purchase PurshaseToken: " + purchase.getPurchaseToken());

				// Step 1001 in the PayStepRecorder trail; 1002 to 1004 follow in
				// sendPurchaseOrderLog.
				PayStepRecorder.record(mContext, getTime() + "---1001", "购买成功", purchase.getOrderId(), true);

				// Uses the public key stored by init against the raw JSON and signature.
				if (PurchaseVerifier.verifyPurchase(mSignatureBase64, purchase.getOriginalJson(), purchase.getSignature())){
					// isCanDoSendOrder picks between reporting this order to the server and
					// granting it through obtainSku with mObtainListener.
					if (isCanDoSendOrder(purchase.getOrderId())) {
						sendPurchaseSucOrder(purchase);
					} else {
						SsjjLog.debug("SsjjGoogle", "执行获取道具接口");
						obtainSku(purchase, purchase.getSku(), purchase.getOriginalJson(), purchase.getPurchaseToken(), purchase.getSignature(), mObtainListener);
					}
				} else {
					SsjjLog.debug("SsjjGoogle", "Signature verification failed for sku: " + purchase.getSku());
					// A failed check stops the loop, so later purchases in the same list are not
					// handled in this call.
					break;
				}
			} else {
				SsjjLog.error("SsjjGoogle", "it's pending order : " + purchase.getPurchaseState());
			}
		}
	}

	/**
	 * 生成订单时的参数
	 */
	final void generateOrderParameter(RequestParams parameter, Purchase purchase) {
		// Added to every order request as a fixed "0".
		parameter.addParameter("ip", "0");
		if (mTradeInfo != null) {
			parameter.addParameter("roleLevel", mTradeInfo.roleLevel);
		}
		if (purchase != null) {
			// Fills uid, server, token and callback fields from the purchase before the order
			// fields are added.
			parseGooglePayLoad(purchase, parameter);
			parameter.addParameter("orderId", purchase.getOrderId());
			parameter.addParameter("productId", purchase.getSku());
			parameter.addParameter("originalData", purchase.getOriginalJson());
			parameter.addParameter("signature", purchase.getSignature());
		}
	}

	/**
	 * 谷歌付款成功后上报
	 */
	private void sendPurchaseSucOrder(final Purchase purchase) {
		// Looks the SKU up again to get its price, since the purchase itself holds no amount or
		// currency.
		if (purchase != null){
			List skuList = new ArrayList();
			skuList.add(purchase.getSku());
			querySkuDetails(BillingClient.SkuType.INAPP, skuList, new SkuDetailsResponseListener() {
				@Override
				public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
					if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
						for (SkuDetails skuDetail : skuDetailsList) {
							RequestParams parameter = new RequestParams();
							JSONObject jsonObject = new JSONObject();
							try {
								// Price in micros, so a price of 0.99 is sent as 990000, together
								// with its currency code.
								jsonObject.put("original_get_money", skuDetail.getPriceAmountMicros());
								jsonObject.put("original_currency_code", skuDetail.getPriceCurrencyCode());
							} catch (Exception e) {
								e.printStackTrace();
							}
							// Seconds since the epoch: 1234567 ms becomes "1234".
							String timestamp = String.valueOf(System.currentTimeMillis() / 1000);

							// Login params go in first, then identity and order fields; payload,
							// signature and timestamp come last.
							LoginManager.paramsHelper.addLoginParams(parameter);
							generateOrderParameter(parameter, purchase);
							parameter.addParameter("payload", jsonObject.toString());
							// Lowercased hash of payload JSON, then client key, then timestamp, so
							// the server can rebuild it from the same three values.
							parameter.addParameter("payload_sig", DialogHelper.hash(new StringBuffer(jsonObject.toString()).append(WelvarenSDK.mClientKey).append(timestamp).toString()).toLowerCase());
							parameter.addParameter("timestamp", timestamp);
							// On success the caller is told and the purchase is consumed; on
							// failure it stays owned and unconsumed, so queryInventory can resend
							// it later.
							sendPurchaseOrderLog(parameter, purchase, new SendOrderLogListener() {

								@Override
								public void onSendSuccess(Purchase purchase) {
									onGoogleWalletPaySucess();
									consumeAsync(purchase);
								}

								@Override
								public void onSendFail(String msg) {
									onGoogPayFail(msg);
								}
							});
						}
					}
				}
			});
		}
	}

	/**
	 * 查询有可能未处理的订单
	 */
	final void queryInventory() {
		// Replays purchases the store still reports as owned, meaning ones never consumed after an
		// earlier report or grant.
		SsjjLog.debug("SsjjGoogle", "query Inventory ");
		if (mBillingClient != null && mBillingClient.isReady()) {
			// A synchronous call on the caller's thread, limited to in-app items.
			Purchase.PurchasesResult result = queryPurchases();
			if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && result.getPurchasesList() != null) {
				SsjjLog.debug("SsjjGoogle", "发现有上次提交失败的订单：" + result.getPurchasesList().size());
				for (Purchase purchase : result.getPurchasesList()) {
					if (purchase != null) {
						if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
							// Built here instead of through generateOrderParameter, so these
							// requests carry no "ip" or "roleLevel" fields.
							RequestParams parameter = new RequestParams();
							LoginManager.paramsHelper.addLoginParams(parameter);
							parseGooglePayLoad(purchase, parameter);
							parameter.addParameter("orderId", purchase.getOrderId());
							parameter.addParameter("productId", purchase.getSku());
							parameter.addParameter("originalData", purchase.getOriginalJson());
							parameter.addParameter("signature", purchase.getSignature());

							// Same key check as googlePurchaseSuc; a failure stops the loop and
							// skips the remaining purchases.
							if (PurchaseVerifier.verifyPurchase(mSignatureBase64, purchase.getOriginalJson(), purchase.getSignature())) {
								if (isCanDoSendOrder(purchase.getOrderId())) {
									sendPurchaseOrder(purchase, parameter);
								} else {
									obtainSku(purchase, purchase.getSku(), purchase.getOriginalJson(), purchase.getPurchaseToken(), purchase.getSignature(), mObtainListener);
								}
								SsjjLog.debug("SsjjGoogle", getTime() + "-->发现有上次提交失败的订单："  + purchase.getOrderId());
							} else {
								SsjjLog.debug("SsjjGoogle", "Signature verification failed for sku: " + purchase.getSku());
								break;
							}
						} else {
							SsjjLog.debug("SsjjGoogle", "queryInventory 商品状态异常：" + purchase.getPurchaseState() + "，order：" + purchase.getOrderId());
						}
					}
				}
			}
		}
	}
	
	/**
	 * Returns only INAPP purchases; subscriptions are never looked at.
	 */
	private Purchase.PurchasesResult queryPurchases() {
		return mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
	}

	/**
	 * 上报未处理的订单
	 */
	private void sendPurchaseOrder(final Purchase purchase, final RequestParams parameter) {
		// Like sendPurchaseSucOrder, but the caller has already filled the identity and order
		// params.
		if (purchase != null){
			List skuList = new ArrayList();
			skuList.add(purchase.getSku());
			querySkuDetails(BillingClient.SkuType.INAPP, skuList, new SkuDetailsResponseListener() {
				@Override
				public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
					if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
						for (SkuDetails skuDetail : skuDetailsList) {
							JSONObject jsonObject = new JSONObject();
							try {
								jsonObject.put("original_get_money", skuDetail.getPriceAmountMicros());
								jsonObject.put("original_currency_code", skuDetail.getPriceCurrencyCode());
							} catch (Exception e) {
								e.printStackTrace();
							}
							String timestamp = String.valueOf(System.currentTimeMillis() / 1000);

							// Adds to the caller's RequestParams object, so payload fields go
							// after the params queryInventory set.
							parameter.addParameter("payload", jsonObject.toString());
							parameter.addParameter("payload_sig", DialogHelper.hash(new StringBuilder(jsonObject.toString()).append(WelvarenSDK.mClientKey).append(timestamp).toString()).toLowerCase());
							parameter.addParameter("timestamp", timestamp);
							// Success only consumes and logs, without onGoogleWalletPaySucess;
							// failure only logs and leaves the purchase for the next replay.
							sendPurchaseOrderLog(parameter, purchase, new SendOrderLogListener() {

								@Override
								public void onSendSuccess(Purchase purchase) {
									try {
										if (purchase != null) {
											consumeAsync(purchase);
											Log.i("SsjjGoogle", "google wallet充值成功");
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}

								@Override
								public void onSendFail(String msg) {
									Log.i("SsjjGoogle", "google wallet充值失败：" + "msg = " + msg);
								}
							});
						}
					}
				}
			});
			
		}
	
	}

	/**
	 * google wallet付款成功发送结果给服务端
	 */
	void sendPurchaseOrderLog(final RequestParams parameter, final Purchase purchase, final SendOrderLogListener listenner) {
		// A new thread per report; the listener runs from the HTTP callback, not on this thread.
		Thread mThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Base URL plus a fixed path, sent as a GET with all params.
				final String sendGoogleOrderUrl = ServerUrls.getBaseUrl() + "pay/gwallet/sdk_order_success";
				Log.i("google wallet", sendGoogleOrderUrl);

				PayStepRecorder.record(mContext, getTime() + "---1002", "發送訂單到平臺", purchase == null ? "null" : purchase.getOrderId(), true);

				HttpUtils mHttpUtils = new HttpUtils();
				// Network failure counts as a send failure and records step 1004 with the error
				// text.
				mHttpUtils.send(HttpMethod.GET, sendGoogleOrderUrl, parameter, new RequestCallBack() {
					@Override
					public void onFailure(HttpException error, final String msg) {
						listenner.onSendFail(msg);
						PayStepRecorder.record(mContext, getTime() + "---1004", "發送訂單到平臺失敗，原因respose：" + msg + "--and:google wallet token 401", purchase == null ? "null" : purchase.getOrderId(), true);
					}

					@Override
					public void onSuccess(ResponseInfo responseInfo) {
						String resultStr = (String) responseInfo.result;
						JSONObject jobj;
						try {
							jobj = new JSONObject(resultStr);
							// Success needs a non-null "code" equal to "0"; any other code, or a
							// reply that is not JSON, gives onSendFail with the raw reply.
							if (!jobj.isNull("code") && SEND_ORDER_RESPONSE_RESULT_OK.equals(jobj.getString("code"))) {
								listenner.onSendSuccess(purchase);
								PayStepRecorder.record(mContext, getTime() + "---1003", "發送訂單到平臺成功，儲值成功", purchase == null ? "null" : purchase.getOrderId(), true);
							} else {
								listenner.onSendFail(resultStr);
								PayStepRecorder.record(mContext, getTime() + "---1003", "發送訂單到平臺成功，儲值失败", purchase == null ? "null" : purchase.getOrderId(), true);
							}
						} catch (Exception e) {
							listenner.onSendFail(resultStr);
							PayStepRecorder.record(mContext, getTime() + "---1003", "發送訂單到平臺成功，儲值失败", purchase == null ? "null" : purchase.getOrderId(), true);
						}
					}
				});
			}
		});
		mThread.start();
	}

	/**
	 * Shared by googlePurchaseSuc and queryInventory for orders sent to obtainSku; only a granted
	 * item is consumed.
	 */
	private final ObtainCallback mObtainListener = new ObtainCallback() {

		@Override
		public void obtainFailed(String msg) {
			SsjjLog.debug("SsjjGoogle", "获取道具失败：" + msg);
		}

		@Override
		public void obtainSuc(Object obj) {
			// Anything that is not a Purchase is ignored, so nothing is consumed.
			if (obj instanceof Purchase) {
				SsjjLog.debug("SsjjGoogle", "获取道具成功...");
				consumeAsync((Purchase)obj);
			}
		}
	};

	/**
	 * 消费商品
	 */
	final void consumeAsync(Purchase purchase) {
		// Does nothing if the client is not ready; the purchase then stays owned and shows up
		// again in queryInventory.
		if (purchase != null && mBillingClient.isReady()) {
			SsjjLog.debug("SsjjGoogle", "consume goods state: " + purchase.getPurchaseState());
			if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
				ConsumeParams consumeParams = ConsumeParams.newBuilder()
						.setPurchaseToken(purchase.getPurchaseToken())
						.build();

				mBillingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
					@Override
					public void onConsumeResponse(BillingResult billingResult, final String outToken) {
						// Only OK passes the token on; other codes are not reported, so the
						// purchase stays unconsumed.
						if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
							SsjjLog.debug("SsjjGoogle", "Purchase Consumed: " + outToken + ",billingResult:" + billingResult.getDebugMessage()+",responseCode:"+billingResult.getResponseCode());
							onGoogleWalletPayUnCompleteOrderSucess(outToken);
						}
					}
				});
			} else {
				SsjjLog.debug("SsjjGoogle", "商品状态异常："+purchase.getPurchaseState() + "," + purchase.getOrderId());
			}
		}
	}

	/**
	 * A developer payload containing "_SSJJ_" marks the older format; anything else, including a
	 * null payload, is read from the account identifiers.
	 */
	private void parseGooglePayLoad(Purchase purchase, RequestParams parameter) {
		if (parameter == null) {
			parameter = new RequestParams();
		}
		if (purchase.getDeveloperPayload() != null && purchase.getDeveloperPayload().contains("_SSJJ_")) {
			parsePayLodVersion1(purchase, parameter);
		} else {
			parsePayLoaderVersion3(purchase, parameter);
		}
	}

	/**
	 * 新版本支付的orderPayLoad的解析
	 */
	private void parsePayLoaderVersion3(Purchase purchase, RequestParams parameter) {
		if (parameter == null) {
			parameter = new RequestParams();
		}
		// Without account identifiers, the current login's uid, server id and token are sent
		// instead.
		if (purchase.getAccountIdentifiers() != null){
			String orderPayLoadTemp = null;
			String callback_info_oauth_token = null;
			
			if (purchase.getAccountIdentifiers().getObfuscatedAccountId() != null) {
				orderPayLoadTemp = StringCodec.decode(purchase.getAccountIdentifiers().getObfuscatedAccountId());
			}
			
			callback_info_oauth_token = purchase.getAccountIdentifiers().getObfuscatedProfileId();
			
			// Either value empty falls back to the current login for uid, server id and token
			// only; no callback_info is added.
			if (TextUtils.isEmpty(orderPayLoadTemp) || TextUtils.isEmpty(callback_info_oauth_token)) {
				parameter.addParameter("uid", LoginManager.getInstance().getUserInfo().uid);
				parameter.addParameter("server_id", SdkConfig.getInstance(mContext).serverId);
				parameter.addParameter("oauth_token", LoginManager.getInstance().getUserInfo().token);
			} else {
				SsjjLog.debug("SsjjGoogle", "Purchase obfuscatedAccountId() = " + orderPayLoadTemp);
				SsjjLog.debug("SsjjGoogle", "Purchase ObfuscatedProfileId() length = " + callback_info_oauth_token.length());
				
				String[] payloadParsed = null;
				
				// 格式：u__<uid>s__<server_id>
				if (orderPayLoadTemp.contains("__")) {
					// "u__123s__7" splits to ["u", "123s", "7"]: part 0 ends in "u", so uid is
					// "123s" minus its last character, "123"; part 1 ends in "s", so server_id is
					// "7".
					payloadParsed = orderPayLoadTemp.split("__");
					int payloadLength = payloadParsed.length - 1;
					if (payloadLength >= 1 && payloadParsed[0].substring(payloadParsed[0].length() - 1).equals("u")) {
						parameter.addParameter("uid", payloadParsed[1].substring(0, payloadParsed[1].length() - 1));
						SsjjLog.debug("SsjjGoogle", "uid = " + payloadParsed[1].substring(0, payloadParsed[1].length() - 1));
					}
					if (payloadLength >= 2 && payloadParsed[1].substring(payloadParsed[1].length() - 1).equals("s")) {
						parameter.addParameter("server_id", payloadParsed[2]);
						SsjjLog.debug("SsjjGoogle", "server_id = " + payloadParsed[2]);
					}
				}
				
				// 格式：c__<callback_info>t__<oauth_token>，否则为 oauth_token(32位) + callback_info
				if (callback_info_oauth_token.contains("__")) {
					// "c__abct__tok" splits to ["c", "abct", "tok"], giving callback_info "abc"
					// and oauth_token "tok".
					payloadParsed = callback_info_oauth_token.split("__");
					int payloadLength = payloadParsed.length - 1;
					if (payloadLength >= 1 && payloadParsed[0].substring(payloadParsed[0].length() - 1).equals("c")) {
						parameter.addParameter("callback_info", payloadParsed[1].substring(0, payloadParsed[1].length() - 1));
						SsjjLog.debug("SsjjGoogle", "callback_info = " + payloadParsed[1].substring(0, payloadParsed[1].length() - 1));
					}
					if (payloadLength >= 2 && payloadParsed[1].substring(payloadParsed[1].length() - 1).equals("t")) {
						parameter.addParameter("oauth_token", payloadParsed[2]);
						SsjjLog.debug("SsjjGoogle", "oauth_token length = " + payloadParsed[2].length());
					}
				} else {
					// Matches the value built in onInitSuccess: a 40-character value gives a
					// 32-character token and an 8-character callback.
					if (callback_info_oauth_token.length() >= 32) {
						String access_token = callback_info_oauth_token.substring(0, 32);
						String callback_info = callback_info_oauth_token.substring(32);
						parameter.addParameter("oauth_token", access_token);
						parameter.addParameter("callback_info", callback_info);
						SsjjLog.debug("SsjjGoogle", "callback_info = " + callback_info);
						SsjjLog.debug("SsjjGoogle", "oauth_token length = " + access_token.length());
					} else {
						// Shorter values are sent whole as the token with an empty callback.
						SsjjLog.error("SsjjGoogle", "obfuscatedProfileId解析异常，长度为：" + callback_info_oauth_token.length());
						parameter.addParameter("oauth_token", callback_info_oauth_token);
						parameter.addParameter("callback_info", "");
					}
				}
			}
		} else {
			parameter.addParameter("uid", LoginManager.getInstance().getUserInfo().uid);
			parameter.addParameter("server_id", SdkConfig.getInstance(mContext).serverId);
			parameter.addParameter("oauth_token", LoginManager.getInstance().getUserInfo().token);
		}
	}

	/**
	 * 旧版本支付的orderPayLoad的解析
	 */
	private void parsePayLodVersion1(Purchase purchase, RequestParams parameter) {
		if (parameter == null) {
			parameter = new RequestParams();
		}
		// "x_SSJJ_cb_SSJJ_tok_SSJJ_42_SSJJ_7_SSJJ_9" yields callback_info "cb", oauth_token "tok",
		// uid "42", server_id "7", roleLevel "9"; missing trailing parts are not added.
		if (purchase.getDeveloperPayload() != null && purchase.getDeveloperPayload().contains("_SSJJ_")) {
			String[] payloadParsed = purchase.getDeveloperPayload().split("_SSJJ_");
			int payloadLength = payloadParsed.length - 1;
			if (payloadLength >= 1) {
				parameter.addParameter("callback_info", payloadParsed[1]);
			}

			if (payloadLength >= 2) {
				parameter.addParameter("oauth_token", payloadParsed[2]);
			}

			if (payloadLength >= 3) {
				parameter.addParameter("uid", payloadParsed[3]);
			}

			if (payloadLength >= 4) {
				parameter.addParameter("server_id", payloadParsed[4]);
			}

			if (payloadLength >= 5) {
				parameter.addParameter("roleLevel", payloadParsed[5]);
			}
		}
	}

	/**
	 * Result of one server report: success passes the reported purchase on, failure passes the
	 * error or raw reply text.
	 */
	interface SendOrderLogListener {
		public void onSendSuccess(Purchase purchase);

		public void onSendFail(String msg);
	}

	/**
	 * Replays owned purchases outside a pay() call; the callback set here lasts until pay() builds
	 * a new one.
	 */
	@Override
	public void checkOrderOfGP(Context ctx, String purchaseData) {
		if (!isFastDoubleClick()) {
			if (ctx != null) {
				try {
					// A successful reconnection only resends leftover purchases; it does not relaunch
					// the billing flow for an earlier mTradeInfo.
					googleWalletCallBack = new PayInitCallback() {

						@Override
						public void onInitSuccess() {
							queryInventory();
						}

						@Override
						public void onInitFailure() {
						}
					};
					mContext = ctx;

					SsjjLog.debug("SsjjGoogle", "start check order");

					// Connects even when the client is already ready; only an OK setup result
					// leads to queryInventory.
					connectionService();
				} catch (Exception e) {
				}
			}
		}
	}

}
