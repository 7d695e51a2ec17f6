/*
 * Pairs a failure code with its message in public mutable fields.
 */
package com.welvaren.net;

public class ErrorMsg {

    public int code;
    public String message;

    public ErrorMsg(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
