/*
 * Converts sizes to pixels and loads asset images for the SDK's views.
 */
package com.welvaren.sdk.base.ui;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.welvaren.sdk.base.login.data.task.TaskContext;

import java.io.IOException;
import java.io.InputStream;

public class UiUtils {

    public static int dp2px(int dp) {
        // Uses the system display density; e.g. 5 dp at density 2.5 is 12.5, which rounds to 13 px
        // instead of truncating to 12.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /** An image from the assets, or null before the SDK has a context or when it is missing. */
    public static Drawable loadAssetDrawable(String name) {
        if (TaskContext.context == null) {
            return null;
        }
        try (InputStream in = TaskContext.context.getAssets().open(name)) {
            // The stream is closed once decoding ends; a missing asset throws IOException, which
            // becomes null.
            return Drawable.createFromStream(in, name);
        } catch (IOException e) {
            return null;
        }
    }
}
