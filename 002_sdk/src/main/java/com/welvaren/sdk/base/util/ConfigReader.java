/*
 * Loads the properties file sdk_config.properties from the app's assets once, when the reader is
 * built, decoding it as UTF-8. If the file is missing or unreadable, the stack trace is printed
 * and the properties stay empty, so every read returns null.
 */
package com.welvaren.sdk.base.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/** Reads the SDK's settings file in the assets. */
public class ConfigReader {

    public static final String FILE = "sdk_config.properties";

    private final Properties props = new Properties();

    public ConfigReader(Context ctx) {
        try (InputStream in = ctx.getAssets().open(FILE)) {
            props.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** The value under key, or null. */
    public String read(Context ctx, String key) {
        return props.getProperty(key);
    }
}
