/*
 * Static device and app facts for the SDK code: package version values, settings read from
 * config.json, device identifiers from the platform, debug flags, and a launch counter kept in
 * SharedPreferences. The config getters return 0 or "" when a key is missing. The launch count is
 * only correct after countLaunch has run in this process.
 */
package com.obravan.sdk.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.obravan.config.ConfigManager;

import org.json.JSONArray;

public class BaseUtils {
    private static final String TAG = "ENJOY_GAME";
    /**
     * Stays 0 until countLaunch runs.
     */
    private static int sLaunchCount;

    private static PackageInfo getPackageInfo(Context context) throws Exception {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    }

    public static int getVersionCode(Context context) {
        try {
            // Reads the int versionCode field. Any exception, such as an unknown package, gives 0.
            return getPackageInfo(context).versionCode;
        } catch (Exception e) {
            Log.e(TAG, "getVersionCode Error => " + e, e);
            return 0;
        }
    }

    public static int getTargetSdkVersion(Context context) {
        // This is the target SDK the app declares, not the device's API level, which getOsVersion
        // returns.
        return context.getApplicationInfo().targetSdkVersion;
    }

    /**
     * The version of the game's resources, from the config's OTA_VERSION.
     */
    public static int getOTAVersion(Context context) {
        // The Context is unused, and a missing or non-numeric value gives 0.
        return ConfigManager.getConfig().optInt("OTA_VERSION", 0);
    }

    public static String getCPID(Context context) {
        return ConfigManager.getConfig().optString("CPID");
    }

    public static String getAppKey(Context context) {
        return ConfigManager.getConfig().optString("APP_KEY");
    }

    public static String getDid(Context context) {
        // Read from Settings.Secure on every call.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static int getOsVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * The rest of the first DEBUG_FLAGS entry that starts with the prefix, "" when none does.
     */
    public static String getDebugFlag(String prefix) {
        JSONArray flags = ConfigManager.getConfig().optJSONArray("DEBUG_FLAGS");
        // A missing or non-array DEBUG_FLAGS gives null, which the loop condition handles.
        for (int i = 0; flags != null && i < flags.length(); i++) {
            String flag = flags.optString(i);
            if (flag.startsWith(prefix)) {
                // For example, prefix "ad:" with flags ["x", "ad:on"] returns "on". An empty
                // prefix returns the first entry whole.
                return flag.substring(prefix.length());
            }
        }
        return "";
    }

    /**
     * Counts this start of the app; GameApplication.onCreate calls it once per launch.
     */
    public static void countLaunch(Context context) {
        SharedPreferences sp = context.getSharedPreferences("app_launch", Context.MODE_PRIVATE);
        // For example, a stored 4 becomes 5, and the first launch stores 1.
        sLaunchCount = sp.getInt("launch_count", 0) + 1;
        // apply writes in the background, but the in-memory value is ready at once.
        sp.edit().putInt("launch_count", sLaunchCount).apply();
    }

    public static int getLaunchCount() {
        return sLaunchCount;
    }
}
