/*
 * Immutable value object: all three strings are fixed at construction, and price stays text
 * exactly as it will be sent.
 */
package com.welvaren.sdk.pay.config;

/**
 * One product of a pay channel: the text shown, its short label and the price sent with the order.
 */
public class PayProduct {

    public final String desc;
    public final String label;
    public final String price;

    public PayProduct(String desc, String label, String price) {
        this.desc = desc;
        this.label = label;
        this.price = price;
    }
}
