/*
 * Shows text as a short-duration Toast; it is called on the main thread, where HttpUtils callbacks
 * also run.
 */
package com.welvaren.sdk.base.util;

import android.content.Context;
import android.widget.Toast;

public class UiHelper {

    public static void showToast(Context ctx, String text) {
        Toast.makeText(ctx, text, Toast.LENGTH_SHORT).show();
    }
}
