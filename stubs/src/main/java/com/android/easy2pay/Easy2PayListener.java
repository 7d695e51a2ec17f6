// Stand-in for the Easy2Pay client's Easy2PayListener: the merchant's side of a payment.
package com.android.easy2pay;

public interface Easy2PayListener {

    void onCheckPaymentStatusCallback(CheckPaymentStatusCallback callback);

    void onCreateTransaction(CreateTransactionCallback callback);

    void onFinish(String transactionId, PayResult result);
}
