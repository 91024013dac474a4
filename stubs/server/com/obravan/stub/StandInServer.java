/*
 * Stand-in for the game's server and the params server, which are not served: one small HTTP server on
 * 127.0.0.1:PORT (the port config.json names). POST /api/0 registers, or finds again, an account;
 * POST /api/<other action> records an order, refused without a token ("at"); POST /report records a
 * report; GET /param/get?key=K answers from its table (stubs/params.json, or set by a test). It keeps
 * what it received, so a run can show it.
 */
package com.obravan.stub;

import com.obravan.sdk.common.utils.Utils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class StandInServer {
    public static final int PORT = 18765;

    /** Every API request's form fields, with its action under "action". */
    public final List<Map<String, String>> apiRequests = new CopyOnWriteArrayList<>();
    public final List<JSONObject> orders = new CopyOnWriteArrayList<>();
    public final List<JSONObject> reports = new CopyOnWriteArrayList<>();
    public final Map<String, String> params = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> accounts = new ConcurrentHashMap<>();
    private final HttpServer server;

    public StandInServer() throws IOException {
        try (InputStream in = new FileInputStream("stubs/params.json")) {
            JSONObject table = new JSONObject(Utils.readString(in));
            for (Iterator<String> keys = table.keys(); keys.hasNext(); ) {
                String key = keys.next();
                params.put(key, table.getString(key));
            }
        } catch (Exception e) {
            throw new IOException("stubs/params.json: " + e, e);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/api/", exchange -> handle(exchange, this::api));
        server.createContext("/report", exchange -> handle(exchange, this::report));
        server.createContext("/param/get", exchange -> handle(exchange, this::param));
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private interface Handler {
        /** Fills the reply and gives its HTTP status. */
        int handle(HttpExchange exchange, String body, JSONObject reply) throws Exception;
    }

    private static void handle(HttpExchange exchange, Handler handler) throws IOException {
        JSONObject reply = new JSONObject();
        int status;
        try (InputStream in = exchange.getRequestBody()) {
            status = handler.handle(exchange, Utils.readString(in), reply);
        } catch (Exception e) {
            status = 400;
            reply = new JSONObject(Map.of("code", 0, "msg", String.valueOf(e)));
        }
        byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> decode(String form) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : form.split("&")) {
            int at = pair.indexOf('=');
            if (at > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, at), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(at + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    private int api(HttpExchange exchange, String body, JSONObject reply) throws Exception {
        Map<String, String> fields = decode(body);
        String action = exchange.getRequestURI().getPath().substring("/api/".length());
        fields.put("action", action);
        apiRequests.add(fields);
        if ("0".equals(action)) {
            String user = fields.getOrDefault("t_tuid", "");
            String key = fields.get("t_from") + ":" + (user.isEmpty() ? fields.getOrDefault("t_u", "") : user);
            JSONObject account = accounts.computeIfAbsent(key, k -> new JSONObject(Map.of(
                    "uid", 10001 + accounts.size(), "token", UUID.randomUUID().toString())));
            reply.put("code", 1).put("uid", account.get("uid")).put("token", account.get("token"));
            return 200;
        }
        String token = fields.getOrDefault("at", "");
        if (token.isEmpty()) {
            reply.put("code", 0).put("msg", "no token");
            return 403;
        }
        reply.put("code", 1).put("action", Integer.parseInt(action)).put("oid", fields.get("oid"))
                .put("amount", fields.get("p")).put("token", token);
        orders.add(new JSONObject(reply.toString()));
        return 200;
    }

    private int report(HttpExchange exchange, String body, JSONObject reply) throws Exception {
        reports.add(new JSONObject(body));
        reply.put("code", 1);
        return 200;
    }

    private int param(HttpExchange exchange, String body, JSONObject reply) throws Exception {
        String query = exchange.getRequestURI().getRawQuery();
        String value = params.get(decode(query == null ? "" : query).getOrDefault("key", ""));
        if (value == null) {
            reply.put("code", 0).put("msg", "unknown key");
            return 404;
        }
        reply.put("paramValue", value);
        return 200;
    }
}
