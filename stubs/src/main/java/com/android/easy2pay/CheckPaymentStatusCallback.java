// Stand-in for the Easy2Pay client's CheckPaymentStatusCallback: the merchant's answer whether a payment went through.
package com.android.easy2pay;

public abstract class CheckPaymentStatusCallback {

    public abstract void isPaymentSuccess(boolean success);
}
