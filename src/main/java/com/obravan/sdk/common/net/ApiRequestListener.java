/*
 * Callback for one API call. It is told which action it answers, so one listener can serve several
 * actions.
 */
package com.obravan.sdk.common.net;

public interface ApiRequestListener {
    void onSuccess(int action, String result);

    /**
     * @param statusCode the HTTP status of the reply, -1 when there was none
     */
    void onError(int action, int statusCode);
}
