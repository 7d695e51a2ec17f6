/*
 * Holds one pay channel's fields as strings; parse fills the name and the limits from JSON, while
 * code and currency come only from their setters.
 */
package com.welvaren.sdk.base.model;

import org.json.JSONObject;

/**
 * One pay channel of a country: its code, currency, name and money limits.
 */
public class PayChannelInfo {

    private String code;
    private String currency;
    private String name;
    private String minMoney;
    private String maxMoney;

    /**
     * Reads name, min_money and max_money from one entry of the pay config; absent keys stay empty.
     */
    public PayChannelInfo parse(JSONObject json) {
        // parse returns this, so it can follow the constructor in one expression; it overwrites
        // the name and limits set before.
        name = json.optString("name");
        minMoney = json.optString("min_money");
        maxMoney = json.optString("max_money");
        return this;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setMinMoney(String minMoney) {
        this.minMoney = minMoney;
    }

    public void setMaxMoney(String maxMoney) {
        this.maxMoney = maxMoney;
    }

    @Override
    public String toString() {
        // With only parse called, e.g. for the name "Card", this gives "Card(null, null)".
        return name + "(" + code + ", " + currency + ")";
    }
}
