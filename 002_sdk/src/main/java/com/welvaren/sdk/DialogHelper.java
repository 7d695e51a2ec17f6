/*
 * Two unrelated static helpers: an MD5 text hash and a one-button alert dialog.
 */
package com.welvaren.sdk;

import android.app.AlertDialog;
import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DialogHelper {

    /** MD5 of the UTF-8 text as lower-case hex. */
    public static String hash(String text) {
        try {
            // MD5 is a required algorithm on every Java platform, so the catch is not expected to
            // run; it rethrows unchecked rather than returning a partial hash.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // %02x keeps leading zeros, so each byte gives two digits and the result is always
                // 32 characters; e.g. byte 0x0a becomes "0a", not "a".
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void showAlert(Context ctx, String title, String msg) {
        // The OK button has no listener, so pressing it only closes the dialog.
        new AlertDialog.Builder(ctx).setTitle(title).setMessage(msg)
                .setPositiveButton(android.R.string.ok, null).show();
    }
}
