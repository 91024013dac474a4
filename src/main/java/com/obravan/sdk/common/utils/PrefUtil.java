/*
 * Stores the access token in the private sdk_common preferences. saveAccessToken writes it and
 * getAccessToken reads it back, giving "" before any save.
 */
package com.obravan.sdk.common.utils;

import android.content.Context;

public class PrefUtil {
    /**
     * Package-private, so other code in this package can use the same preferences file.
     */
    static final String PREF_NAME = "sdk_common";
    private static final String KEY_ACCESS_TOKEN = "access_token";

    public static String getAccessToken(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(KEY_ACCESS_TOKEN, "");
    }

    public static void saveAccessToken(Context context, String token) {
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putString(KEY_ACCESS_TOKEN, token).apply();
    }
}
