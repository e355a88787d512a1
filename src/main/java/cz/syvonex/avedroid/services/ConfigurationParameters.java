/*
 * Reads one setting from the bundled avedroid.properties asset. Each getConfigParameter call opens
 * and parses the file again, so nothing is cached. A key absent from the file yields the caller's
 * defaultValue.
 */
package cz.syvonex.avedroid.services;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class ConfigurationParameters {
    Context context;

    public ConfigurationParameters(Context context)
    {
        this.context = context;
    }

    public String getConfigParameter(String key, String defaultValue) {
        String result = "";
        AssetManager assetManager = context.getResources().getAssets();

        // try-with-resources closes the asset stream even when load throws.
        try (InputStream inputStream = assetManager.open("avedroid.properties")) {
            Properties properties = new Properties();
            properties.load(inputStream);
            result = properties.getProperty(key, defaultValue);
        } catch(IOException e) {
            Log.e("AveDroid.getConfigParam", "Failed to open property file");
            e.printStackTrace();
        }
        return result;
    }
}
