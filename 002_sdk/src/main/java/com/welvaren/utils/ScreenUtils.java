/*
 * Tells wide screens from others by comparing the current display's pixel width and height. A
 * square screen is not wide, and the answer follows the current orientation.
 */
package com.welvaren.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenUtils {

    /** True when the screen is wider than it is tall. */
    public static boolean isWideScreen(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels > dm.heightPixels;
    }
}
