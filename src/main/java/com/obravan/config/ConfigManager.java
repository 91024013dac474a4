/*
 * Parses config.json from the assets on the first call and keeps the result for the life of the
 * process. The method is synchronized, so concurrent first calls parse the file only once.
 */
package com.obravan.config;

import android.util.Log;

import com.obravan.app.GameApplication;
import com.obravan.sdk.common.utils.Utils;

import org.json.JSONObject;

import java.io.InputStream;

/**
 * The app's settings: assets/config.json, read once.
 */
public class ConfigManager {
    private static final String TAG = "ENJOY_GAME";
    private static JSONObject sConfig;

    public static synchronized JSONObject getConfig() {
        if (sConfig == null) {
            // Set before reading, so a missing or malformed file leaves an empty object and
            // optString returns "" for every key. A failed read is never retried.
            sConfig = new JSONObject();
            try (InputStream in = GameApplication.getInstance().getAssets().open("config.json")) {
                sConfig = new JSONObject(Utils.readString(in));
            } catch (Exception e) {
                Log.e(TAG, "ConfigManager Error, config.json missing or bad => " + e, e);
            }
        }
        return sConfig;
    }
}
