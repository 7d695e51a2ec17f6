/*
 * Reads the server and region ids once from the settings file and shares them through a singleton.
 */
package com.welvaren.sdk.base.config;

import android.content.Context;

import com.welvaren.sdk.base.util.ConfigReader;

/** The game's settings for the SDK: read from the settings file, areaCode and afSiteId set later. */
public class SdkConfig {

    private static SdkConfig instance;

    public String serverId;
    public String regionId;
    public String areaCode;
    public String afSiteId;

    public static SdkConfig getInstance(Context ctx) {
        // The first caller's context fixes the values; later calls return the same object whatever
        // context they pass.
        if (instance == null) {
            ConfigReader reader = new ConfigReader(ctx);
            instance = new SdkConfig();
            instance.serverId = reader.read(ctx, "server_id");
            instance.regionId = reader.read(ctx, "region_id");
        }
        return instance;
    }
}
