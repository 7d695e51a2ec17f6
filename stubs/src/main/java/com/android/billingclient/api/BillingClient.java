// Stand-in for Google Play Billing's BillingClient: a local store that answers unpaid unless a test's own call sets the next purchase.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    /** The store's products, the purchases not yet consumed, and the purchase a test set for the next flow. */
    private static final Map<String, SkuDetails> catalogue = new HashMap<>();
    private static final List<Purchase> owned = Collections.synchronizedList(new ArrayList<>());
    private static String nextOrderId;
    private static PrivateKey nextSigningKey;

    /** Puts a product in the store. */
    public static void addSku(String sku, long priceMicros, String currency) {
        catalogue.put(sku, new SkuDetails(sku, priceMicros, currency));
    }

    /** A test's own call: the next billing flow is paid, its purchase signed with the given key. */
    public static void setNextPurchase(String orderId, PrivateKey signingKey) {
        nextOrderId = orderId;
        nextSigningKey = signingKey;
    }

    /** A test's own call: a purchase the account already holds (not consumed). */
    public static void addOwnedPurchase(Purchase purchase) {
        owned.add(purchase);
    }

    /** The purchases the account holds that were not consumed. */
    public static List<Purchase> ownedPurchases() {
        return new ArrayList<>(owned);
    }

    public static void reset() {
        catalogue.clear();
        owned.clear();
        nextOrderId = null;
        nextSigningKey = null;
    }

    /**
     * The context is ignored: every client shares the static catalogue, owned purchases and next
     * purchase.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Builds without checking for a listener or for enablePendingPurchases, where the Play
         * Billing builder throws if either is missing.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Connects at once and never fails or disconnects: ready is true before this returns and the
     * OK result is posted to the main looper.
     */
    public void startConnection(final BillingClientStateListener stateListener) {
        ready = true;
        main.post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, "")));
    }

    public void endConnection() {
        ready = false;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        final List<SkuDetails> found = new ArrayList<>();
        for (String sku : params.skus) {
            if (catalogue.containsKey(sku)) {
                found.add(catalogue.get(sku));
            }
        }
        final int code = ready ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED;
        main.post(() -> responseListener.onSkuDetailsResponse(new BillingResult(code, ""), found));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "not connected");
        }
        // With no key from setNextPurchase no purchase screen is shown; the listener hears
        // USER_CANCELED on the main looper while the call itself returns OK.
        if (nextSigningKey == null) {
            main.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "not paid"), null));
            return new BillingResult(BillingResponseCode.OK, "");
        }
        try {
            JSONObject json = new JSONObject();
            json.put("orderId", nextOrderId);
            json.put("productId", params.skuDetails.getSku());
            json.put("purchaseToken", UUID.randomUUID().toString().replace("-", ""));
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", Purchase.PurchaseState.PURCHASED);
            json.put("obfuscatedAccountId", params.accountId);
            json.put("obfuscatedProfileId", params.profileId);
            String data = json.toString();
            Signature signer = Signature.getInstance("SHA1withRSA");
            signer.initSign(nextSigningKey);
            signer.update(data.getBytes(StandardCharsets.UTF_8));
            final Purchase purchase = new Purchase(data, Base64.getEncoder().encodeToString(signer.sign()));
            // Each setNextPurchase pays for one flow only: the key is cleared, so the next flow is
            // unpaid again.
            nextSigningKey = null;
            owned.add(purchase);
            List<Purchase> purchases = new ArrayList<>();
            purchases.add(purchase);
            main.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""), purchases));
            return new BillingResult(BillingResponseCode.OK, "");
        } catch (Exception e) {
            return new BillingResult(BillingResponseCode.ITEM_UNAVAILABLE, e.getMessage());
        }
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!ready) {
            return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, ""), null);
        }
        return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.OK, ""), ownedPurchases());
    }

    public void consumeAsync(ConsumeParams params, final ConsumeResponseListener consumeListener) {
        int code = BillingResponseCode.ITEM_NOT_OWNED;
        synchronized (owned) {
            for (Iterator<Purchase> it = owned.iterator(); it.hasNext(); ) {
                if (it.next().getPurchaseToken().equals(params.purchaseToken)) {
                    it.remove();
                    code = BillingResponseCode.OK;
                }
            }
        }
        final BillingResult result = new BillingResult(code, "");
        main.post(() -> consumeListener.onConsumeResponse(result, params.purchaseToken));
    }
}
