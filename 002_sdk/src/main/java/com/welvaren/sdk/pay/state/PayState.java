/*
 * Global mutable pay state with defaults that hold until the pay config is loaded: third-party pay
 * shown, and platMoneyType at 8.
 */
package com.welvaren.sdk.pay.state;

/**
 * Pay state read from the pay config: whether third-party pay is shown, and the platform money
 * type (0 once the config names a platform money).
 */
public class PayState {

    public static boolean showThirdPartyPay = true;
    public static int platMoneyType = 8;
}
