/*
 * A snapshot taken once, at construction, of the brand, ids, network type and versions, drawn from
 * DeviceInfo, SdkConfig, the settings file and the system.
 */
package com.welvaren.sdk.base.model;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.welvaren.sdk.WelvarenSDK;
import com.welvaren.sdk.base.config.SdkConfig;
import com.welvaren.sdk.base.device.DeviceInfo;
import com.welvaren.sdk.base.ui.SdkBrand;
import com.welvaren.sdk.base.util.ConfigReader;

/** What the SDK knows of itself and the device, shown by LoginPresenter.periodicLog. */
public class SdkInfo {

    public String displayName;
    public String clientId;
    public String serverId;
    public String channelId;
    public String deviceId;
    public String registerInfo;
    public String networkType;
    public String appVersion;
    public String osVersion;
    public String extraInfo;
    /**
     * registerInfo, extraInfo and details are not set by the constructor and start null.
     */
    public String details;

    public SdkInfo(Context ctx) {
        DeviceInfo device = DeviceInfo.getInstance(ctx);
        // Null when TaskContext.context is unset; FormView sets it before building this.
        displayName = SdkBrand.getInstance().getBrandName();
        clientId = WelvarenSDK.mClientId;
        // Uses SdkConfig's singleton, so the first context passed to it decides the value.
        serverId = SdkConfig.getInstance(ctx).serverId;
        channelId = new ConfigReader(ctx).read(ctx, "channel_id");
        deviceId = device.deviceId;
        // getActiveNetworkInfo is null without a network, recorded as "none"; otherwise this holds
        // the type name, such as WIFI or MOBILE.
        NetworkInfo net = ((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        networkType = net == null ? "none" : net.getTypeName();
        appVersion = device.versionName;
        osVersion = Build.VERSION.RELEASE;
    }
}
