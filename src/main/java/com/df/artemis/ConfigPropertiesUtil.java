/*
 * Builds a new Properties object on each call from the asset config.properties, so callers never
 * share one instance.
 */
package com.df.artemis;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Loads config.properties from the assets. A missing or unreadable file gives empty properties.
 */
public class ConfigPropertiesUtil {
    private static final String TAG = "ConfigPropertiesUtil";

    public static Properties getProperties(Context context) {
        Properties properties = new Properties();
        // try-with-resources closes the asset stream on success and on failure.
        try (InputStream in = context.getAssets().open("config.properties")) {
            // If reading fails partway, the keys read before the failure stay in the returned
            // object.
            properties.load(in);
        } catch (IOException e) {
            Log.e(TAG, "config.properties: " + e.getMessage());
        }
        return properties;
    }
}
