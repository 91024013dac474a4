/*
 * Keeps one coefficient table entry both as its raw JSON and as parsed fields, and renders it back
 * with abFlag merged in.
 */
package com.obravan.account.provider;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One entry of the QM ad coefficient table.
 */
class RateConfig {
    JSONObject raw;
    int type;
    int ecpmMin;
    int ecpmMax;
    double coefficient;
    int min;
    int max;
    String abFlag;

    /**
     * The raw entry, with "abFlag" added when it is set.
     */
    String toJSONString() {
        try {
            // Copying through a string leaves raw unchanged. A null abFlag removes any "abFlag"
            // key from the copy instead of adding one.
            JSONObject object = new JSONObject(raw.toString());
            object.put("abFlag", abFlag);
            return object.toString();
        } catch (JSONException e) {
            return raw.toString();
        }
    }
}
