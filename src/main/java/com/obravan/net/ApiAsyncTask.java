/*
 * Sends one API call. It builds the form body from the params in map order, posts it through
 * HttpUtils, and reports to the listener on whichever thread runs it, not the UI thread. Every
 * failure lands in onError, with the server's status when HttpUtils got a non-200 reply.
 */
package com.obravan.net;

import android.content.Context;
import android.util.Log;

import com.obravan.config.ConfigManager;
import com.obravan.sdk.common.net.ApiRequestListener;
import com.obravan.sdk.common.net.HttpUtils;

import java.net.URLEncoder;
import java.util.Map;

/**
 * POSTs the params form-encoded to API_URL/action and hands the reply, or the HTTP status (-1 when
 * there was none), to the listener. App.execute runs it.
 */
public class ApiAsyncTask implements Runnable {
    private static final String TAG = "ENJOY_GAME";

    private final int mAction;
    private final ApiRequestListener mListener;
    private final Map<String, Object> mParams;

    /**
     * The context is not kept.
     */
    public ApiAsyncTask(Context context, int action, ApiRequestListener listener, Map<String, Object> params) {
        mAction = action;
        mListener = listener;
        mParams = params;
    }

    @Override
    public void run() {
        // For example, an API_URL ending in ".../api" with action 5 gives ".../api/5".
        String url = ConfigManager.getConfig().optString("API_URL") + "/" + mAction;
        try {
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, Object> entry : mParams.entrySet()) {
                // Every pair but the first is preceded by &. For example, {a=1, b=x y} gives
                // a=1&b=x+y, since URLEncoder writes a space as +.
                if (body.length() > 0) body.append('&');
                Object value = entry.getValue();
                body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(value == null ? "" : String.valueOf(value), "UTF-8"));
            }
            String result = HttpUtils.doPost(url, body.toString(), "application/x-www-form-urlencoded; charset=UTF-8");
            // An exception thrown inside onSuccess is caught below and is also reported through
            // onError with -1.
            mListener.onSuccess(mAction, result);
        } catch (HttpUtils.HttpStatusException e) {
            mListener.onError(mAction, e.statusCode);
        } catch (Exception e) {
            Log.e(TAG, "ApiAsyncTask Error => " + url + " : " + e, e);
            mListener.onError(mAction, -1);
        }
    }
}
