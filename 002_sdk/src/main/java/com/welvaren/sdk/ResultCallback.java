/*
 * Outcome of an operation: success with no data, or failure with a text.
 */
package com.welvaren.sdk;

public interface ResultCallback {

    void onSuccess();

    void onFailure(String res);
}
