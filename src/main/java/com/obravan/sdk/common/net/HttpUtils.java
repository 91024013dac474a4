/*
 * Blocking HTTP helper for background threads. It opens a connection with 10-second connect and
 * read timeouts, optionally writes a UTF-8 body, and returns the reply body as a string only for
 * status 200. Any other status raises HttpStatusException with the code, and the connection is
 * always disconnected.
 */
package com.obravan.sdk.common.net;

import com.obravan.sdk.common.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpUtils {
    private static final int TIMEOUT_MS = 10000;

    /**
     * A reply whose status is not 200.
     */
    public static class HttpStatusException extends IOException {
        public final int statusCode;

        HttpStatusException(int statusCode) {
            super("HTTP " + statusCode);
            this.statusCode = statusCode;
        }
    }

    public static String doGet(String url) throws IOException {
        // No body is passed, so the connection keeps its default GET method.
        return doPost(url, null, null);
    }

    /**
     * POSTs the body; a null body makes it a GET.
     */
    public static String doPost(String url, String body, String contentType) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        try {
            if (body != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", contentType);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            // getResponseCode sends the request if it has not been sent yet. When no reply comes
            // it throws a plain IOException, not HttpStatusException.
            int statusCode = connection.getResponseCode();
            // Only 200 counts as success, so 201 or 204 also throw.
            if (statusCode != HttpURLConnection.HTTP_OK) {
                throw new HttpStatusException(statusCode);
            }
            try (InputStream in = connection.getInputStream()) {
                return Utils.readString(in);
            }
        } finally {
            connection.disconnect();
        }
    }
}
