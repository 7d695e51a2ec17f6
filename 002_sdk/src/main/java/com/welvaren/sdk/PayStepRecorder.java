/*
 * Logs payment steps and, on request, keeps them in an append-only file in the app's files folder.
 */
package com.welvaren.sdk;

import android.content.Context;

import com.welvaren.utils.SsjjLog;

import java.io.File;
import java.io.FileWriter;

/**
 * Records each step of a payment (step, description, order id) in the log and, when save is set,
 * appends it to pay_steps.log in the app's files folder.
 */
public class PayStepRecorder {

    /**
     * synchronized, so lines written from several threads do not interleave within the file.
     */
    public static synchronized void record(Context ctx, String step, String desc, String orderId, boolean save) {
        String line = step + " | " + desc + " | " + orderId;
        SsjjLog.info("PayStep", line);
        // A null ctx skips the file silently, even when save is set.
        if (!save || ctx == null) {
            return;
        }
        // The true flag opens the file for appending, so earlier steps stay; try-with-resources
        // closes the writer on every call.
        try (FileWriter writer = new FileWriter(new File(ctx.getFilesDir(), "pay_steps.log"), true)) {
            writer.write(line + "\n");
        } catch (Exception e) {
            // A write failure is only logged and never thrown, so the payment flow carries on.
            SsjjLog.error("PayStep", "record failed: " + e.getMessage());
        }
    }
}
