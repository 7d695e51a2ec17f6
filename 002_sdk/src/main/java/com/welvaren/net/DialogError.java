/*
 * Carries a failed page load's message, error code and URL in a Throwable, with the code and URL
 * in final fields set once.
 */
package com.welvaren.net;

/** A page of a dialog that failed to load. */
public class DialogError extends Throwable {

    private final int errorCode;
    private final String failingUrl;

    public DialogError(String message, int errorCode, String failingUrl) {
        super(message);
        this.errorCode = errorCode;
        this.failingUrl = failingUrl;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getFailingUrl() {
        return failingUrl;
    }
}
