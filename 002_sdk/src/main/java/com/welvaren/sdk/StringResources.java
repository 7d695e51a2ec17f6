/*
 * A lookup that returns its key unchanged; callers pass the source text.
 */
package com.welvaren.sdk;

/** The SDK's texts are keyed by their source text; this build carries no other language, so the source text is shown. */
public class StringResources {

    public static String get(String text) {
        return text;
    }
}
