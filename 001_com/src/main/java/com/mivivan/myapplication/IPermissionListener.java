/*
 * Outcome of a runtime permission request, as ActivityTest drives it: onGranted when all are held,
 * else onDenied with only the denied names.
 */
package com.mivivan.myapplication;

import java.util.List;

public interface IPermissionListener {
    void onGranted();

    void onDenied(List<String> deniedPermissions);
}
