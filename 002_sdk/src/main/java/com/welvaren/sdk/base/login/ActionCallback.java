/*
 * A single action with no argument, result or error.
 */
package com.welvaren.sdk.base.login;

public interface ActionCallback {

    void onAction();
}
