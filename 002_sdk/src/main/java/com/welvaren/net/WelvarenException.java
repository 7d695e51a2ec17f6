/*
 * An unchecked exception that carries only a message, used for SDK failures.
 */
package com.welvaren.net;

public class WelvarenException extends RuntimeException {

    public WelvarenException(String message) {
        super(message);
    }
}
