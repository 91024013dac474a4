/*
 * Debug logging that only writes when App.IS_DEBUG_MODE is set, with a default tag, plus a helper
 * that reads a whole stream into a UTF-8 string.
 */
package com.obravan.sdk.common.utils;

import android.util.Log;

import com.obravan.app.App;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class Utils {
    private static final String TAG = "ENJOY_GAME";

    public static void debugLog(String tag, String msg) {
        if (App.IS_DEBUG_MODE) {
            Log.d(tag, msg);
        }
    }

    public static void debugLog(String msg) {
        debugLog(TAG, msg);
    }

    /**
     * Reads the stream to its end as UTF-8 text.
     */
    public static String readString(InputStream in) throws IOException {
        // The stream is not closed here, so the caller keeps ownership of it.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Copies 4096-byte chunks until read returns -1 at end of stream. The bytes are decoded
        // only once at the end, so a multi-byte character split across chunks still decodes
        // correctly.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
