/*
 * Posts events as JSON to the configured REPORT_URL, one request per event, with no retry or
 * batching.
 */
package com.obravan.report;

import android.util.Log;

import com.obravan.app.App;
import com.obravan.config.ConfigManager;
import com.obravan.sdk.common.net.HttpUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class Reporter {
    private static final String TAG = "ENJOY_GAME";

    /**
     * Sends the event at once, off the UI thread, to the config's REPORT_URL.
     */
    public static void reportNow(int type, JSONArray data) {
        App.execute(() -> {
            try {
                // For example, type 3 with data [1] sends {"type":3,"data":[1]}.
                JSONObject event = new JSONObject();
                event.put("type", type);
                event.put("data", data);
                HttpUtils.doPost(ConfigManager.getConfig().optString("REPORT_URL"), event.toString(), "application/json");
            } catch (Exception e) {
                // Any failure, including a non-200 reply, is only logged, and the event is
                // dropped.
                Log.e(TAG, "Reporter Error => " + type + " : " + data, e);
            }
        });
    }
}
