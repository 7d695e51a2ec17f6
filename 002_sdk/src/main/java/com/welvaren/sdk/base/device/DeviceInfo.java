/*
 * Collects device and app identifiers once per process and adds them to SDK requests through
 * addParams. ParamsHelper.addCommonParams calls addParams once LoginManager.deviceInfo is set,
 * which FormView does.
 */
package com.welvaren.sdk.base.device;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import com.welvaren.sdk.base.util.ConfigReader;
import com.welvaren.xutils.http.RequestParams;

public class DeviceInfo {

    private static DeviceInfo instance;

    public String deviceId;
    public String versionCode;
    public String versionName;
    public String regionCode;

    public static DeviceInfo getInstance(Context ctx) {
        if (instance == null) {
            DeviceInfo info = new DeviceInfo();
            // ANDROID_ID is a per-device string read from the system settings.
            info.deviceId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
            try {
                // Flags 0 asks for basic package info only; versionCode and versionName come from
                // the app's own manifest.
                PackageInfo pi = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
                info.versionCode = String.valueOf(pi.versionCode);
                info.versionName = pi.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                // If the package is not found, versionCode becomes "0" and versionName stays null.
                info.versionCode = "0";
            }
            info.regionCode = new ConfigReader(ctx).read(ctx, "region_code");
            // instance is assigned only after every field is filled.
            instance = info;
        }
        return instance;
    }

    /** The device's request parameters. */
    public void addParams(RequestParams params) {
        params.addParameter("device_id", deviceId);
        params.addParameter("os", "android");
        // os_version is read fresh on each call, unlike the cached fields.
        params.addParameter("os_version", Build.VERSION.RELEASE);
        params.addParameter("version_code", versionCode);
        params.addParameter("region_code", regionCode);
    }
}
