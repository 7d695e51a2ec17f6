// Stand-in for Google Play Billing's SkuDetails: a product of the store and its price.
package com.android.billingclient.api;

public class SkuDetails {

    private final String sku;
    private final long priceMicros;
    private final String currency;

    /**
     * Built from fields here; Play Billing's SkuDetails is built from JSON.
     */
    SkuDetails(String sku, long priceMicros, String currency) {
        this.sku = sku;
        this.priceMicros = priceMicros;
        this.currency = currency;
    }

    public String getSku() {
        return sku;
    }

    public long getPriceAmountMicros() {
        return priceMicros;
    }

    public String getPriceCurrencyCode() {
        return currency;
    }
}
