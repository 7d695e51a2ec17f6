// Stand-in for the Easy2Pay payment client: asks the merchant for the transaction id, then finishes unpaid unless a test's own call set the next result.
package com.android.easy2pay;

import android.content.Context;

public class Easy2Pay {

    public enum Language { TH }

    private static PayResult nextResult;

    /** A test's own call: the result of the next payment (e.g. Success for a paid one). */
    public static void setNextResult(PayResult result) {
        nextResult = result;
    }

    private final String merchantId;
    private final String secretKey;
    private Easy2PayListener listener;
    private String transactionId;

    public Easy2Pay(Context context, String merchantId, String secretKey, int timeoutSeconds, boolean debug, Language language) {
        this.merchantId = merchantId;
        this.secretKey = secretKey;
    }

    public void setEasy2PayListener(Easy2PayListener listener) {
        this.listener = listener;
    }

    public void setTransactionID(String transactionId) {
        this.transactionId = transactionId;
    }

    /** Confirms the transaction id with the merchant, then reports the payment's result. */
    public void pay() {
        final String[] confirmed = new String[1];
        listener.onCreateTransaction(new CreateTransactionCallback() {
            @Override
            public void onTrasactionID(boolean success, String id) {
                confirmed[0] = success && id != null && id.equals(transactionId) ? id : null;
            }
        });
        PayResult result = nextResult;
        nextResult = null;
        if (confirmed[0] == null || merchantId.isEmpty() || secretKey.isEmpty()) {
            result = PayResult.Failure;
        }
        listener.onFinish(transactionId, result == null ? PayResult.Failure : result);
    }
}
