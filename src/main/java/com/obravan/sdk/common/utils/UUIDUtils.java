/*
 * Gives each install one random UUID, made the first time it is asked for and kept under "uuid" in
 * the app's private preferences, so later calls and restarts return the same value.
 */
package com.obravan.sdk.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.obravan.app.GameApplication;

import java.util.UUID;

public class UUIDUtils {

    /**
     * An install-wide random UUID, made on first use and kept in preferences.
     */
    public static synchronized String getUUID() {
        SharedPreferences sp = GameApplication.getInstance().getSharedPreferences(PrefUtil.PREF_NAME, Context.MODE_PRIVATE);
        String uuid = sp.getString("uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            sp.edit().putString("uuid", uuid).apply();
        }
        return uuid;
    }
}
