// Stand-in for the Easy2Pay client's CreateTransactionCallback: the merchant's answer with the transaction id.
package com.android.easy2pay;

public abstract class CreateTransactionCallback {

    public abstract void onTrasactionID(boolean success, String transactionId);
}
