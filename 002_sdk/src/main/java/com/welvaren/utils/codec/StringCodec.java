/*
 * Converts text to URL-safe Base64 and back over UTF-8 bytes, passing null straight through.
 */
package com.welvaren.utils.codec;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/** Reversible encoding of text for purchase fields: URL-safe Base64 of the UTF-8 bytes. */
public class StringCodec {

    /**
     * URL_SAFE uses - and _ instead of + and /, with no line breaks and no '=' padding; for
     * example "hi" encodes to "aGk" instead of "aGk=".
     */
    private static final int FLAGS = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;

    public static String encode(String text) {
        return text == null ? null : Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), FLAGS);
    }

    /** Returns null for text that is not in this encoding. */
    public static String decode(String text) {
        if (text == null) {
            return null;
        }
        try {
            // Malformed input makes Base64.decode throw IllegalArgumentException, which becomes
            // the null result.
            return new String(Base64.decode(text, FLAGS), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
