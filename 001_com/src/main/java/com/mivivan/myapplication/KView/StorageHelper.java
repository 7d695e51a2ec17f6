/*
 * A single static lookup of the app-private cache directory as a path string.
 */
package com.mivivan.myapplication.KView;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class StorageHelper {

    // The app's private cache on external storage when mounted, else its internal cache.
    public static String getSDCardPrivateCacheDir(Context context) {
        File dir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = context.getExternalCacheDir();
        }
        // getExternalCacheDir can return null even when storage is mounted, so the internal cache
        // covers that case as well.
        if (dir == null) {
            dir = context.getCacheDir();
        }
        return dir.getAbsolutePath();
    }
}
