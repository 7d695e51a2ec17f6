/*
 * Loads a drawable from a file path; createFromPath returns null when the file cannot be decoded.
 */
package com.welvaren.sdk.base.ui;

import android.graphics.drawable.Drawable;

public class ImageUtils {

    /** The image file at path, or null. */
    public static Drawable loadDrawable(String path) {
        return Drawable.createFromPath(path);
    }
}
