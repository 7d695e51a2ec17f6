// Stand-in for the FN SDK's call parameters: named values, printed in key order.
package com.ssjj.fnsdk.core;

import java.util.TreeMap;

public class SsjjFNParams {

    private final TreeMap<String, Object> mValues = new TreeMap<>();

    public void put(String key, String value) {
        mValues.put(key, value);
    }

    public void putObj(String key, Object value) {
        mValues.put(key, value);
    }

    @Override
    public String toString() {
        return mValues.toString();
    }
}
