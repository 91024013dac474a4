/*
 * Checks the requests that Api and GameActivity.startValidate send to the local server, and what
 * then reaches the game or an ApiRequestListener. It covers validate and order field values,
 * location fields sent only when known, refused and unreachable requests ending in onError, and
 * StrUtils edge cases. Listener callbacks are queued as strings and taken one at a time, so each
 * call is matched to its own reply in order. The request list is shared by the whole class, so it
 * is read from its end to see the latest request.
 */
package com.obravan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.obravan.app.App;
import com.obravan.app.GameActivity;
import com.obravan.app.GameApplication;
import com.obravan.config.ConfigManager;
import com.obravan.net.Api;
import com.obravan.sdk.common.net.ApiRequestListener;
import com.obravan.sdk.common.utils.PrefUtil;
import com.obravan.sdk.common.utils.StrUtils;

import org.json.JSONObject;
import org.junit.Test;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class ApiTest extends GameTest {

    /** What the requests' listener was told, as "action:reply" or "action:error status". */
    private final BlockingQueue<String> replies = new LinkedBlockingQueue<>();
    /**
     * Callbacks may come on worker threads. The LinkedBlockingQueue hands them to the test thread
     * in arrival order.
     */
    private final ApiRequestListener listener = new ApiRequestListener() {
        @Override
        public void onSuccess(int action, String result) {
            replies.add(action + ":" + result);
        }

        @Override
        public void onError(int action, int statusCode) {
            replies.add(action + ":error " + statusCode);
        }
    };

    private String nextReply() throws InterruptedException {
        // poll returns null after 5 seconds without a reply, which fails the test instead of
        // blocking forever.
        String reply = replies.poll(5, TimeUnit.SECONDS);
        assertNotNull("no reply", reply);
        return reply;
    }

    private Map<String, String> lastRequest() {
        // This is the most recently recorded request. It throws if the server has recorded none.
        return server.apiRequests.get(server.apiRequests.size() - 1);
    }

    @Test
    public void validateReachesTheServerAndTheGame() throws Exception {
        startGame();
        GameActivity.startValidate();
        waitFor(() -> String.valueOf(gameReceived()).startsWith("loginCallback("));
        Map<String, String> sent = lastRequest();
        assertEquals("0", sent.get("action"));
        assertEquals("90", sent.get("t_from"));
        assertEquals("qm_app_id", sent.get("t_appId"));
        assertEquals("1", sent.get("t_m"));
        assertEquals("1001", sent.get("pid"));
        assertEquals("1", sent.get("v_o"));
        assertNotNull(sent.get("uuid"));
        // No location permission: no location fields.
        assertFalse(sent.containsKey("l_t"));
        String token = PrefUtil.getAccessToken(GameApplication.getInstance());
        assertTrue(gameReceived().contains(token));
        // The uid sits inside a JSON string passed as a script argument, so its quotes arrive
        // escaped with backslashes.
        assertTrue(gameReceived().contains("\\\"uid\\\":10001"));
    }

    @Test
    public void validateSendsOnlyTheLocationFieldsThatAreSet() throws Exception {
        startGame();
        // Only coarse location is granted, with latitude 31.2 and longitude 0. The request then
        // carries l_t 2 and l_la but no l_lo, so a zero coordinate is left out like the unset
        // country, province and address fields.
        shadowOf(GameApplication.getInstance()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(31.2);
        location.setLongitude(0);
        LocationManager manager = (LocationManager) GameApplication.getInstance().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
        GameActivity.startValidate();
        waitFor(() -> String.valueOf(gameReceived()).startsWith("loginCallback("));
        Map<String, String> sent = lastRequest();
        assertEquals("2", sent.get("l_t"));
        assertEquals("31.2", sent.get("l_la"));
        for (String left : new String[]{"l_lo", "l_cc", "l_cn", "l_pn", "l_addr"}) {
            assertFalse(left, sent.containsKey(left));
        }
    }

    /**
     * Api.getOrder with 80 is answered under action 24, sends the oid from the extra map, the
     * saved access token, and the price as "6.0". A 999 call gets a reply whose JSON has action
     * 15.
     */
    @Test
    public void ordersCarryTheActionTokenAndPayId() throws Exception {
        startGame();
        Context context = GameApplication.getInstance();
        PrefUtil.saveAccessToken(context, "saved-token");
        HashMap<String, String> other = new HashMap<>();
        other.put("oid", "o-other");
        Api.getOrder(context, 80, listener, "o-1", "pi-1", "qq", 6.0, other);
        assertTrue(nextReply().startsWith("24:"));
        assertEquals("o-other", lastRequest().get("oid"));
        assertEquals("saved-token", lastRequest().get("at"));
        assertEquals("6.0", lastRequest().get("p"));
        Api.getOrder(context, 999, listener, "o-2", "pi-2", "other", 1.0, null);
        // substring(3) skips a two-digit action and its colon, leaving the reply's JSON.
        assertEquals("15", new JSONObject(nextReply().substring(3)).getString("action"));

        // getAliPayOrder sends the token it is given rather than the saved one, and its last
        // argument as cpid. An empty last argument falls back to cpid 1001.
        Api.getAliPayOrder(context, "ali-app", "caller-token", listener, "o-3", 3.0, "ali", "desc", "pay-7");
        assertTrue(nextReply().startsWith("13:"));
        assertEquals("pay-7", lastRequest().get("cpid"));
        assertEquals("caller-token", lastRequest().get("at"));
        Api.getAliPayOrder(context, "ali-app", "caller-token", listener, "o-4", 3.0, "ali", "desc", "");
        nextReply();
        assertEquals("1001", lastRequest().get("cpid"));
    }

    /**
     * A blank token is refused by the server with 403, and an unreachable URL reaches onError with
     * status -1.
     */
    @Test
    public void refusedAndUnreachableRequestsReachOnError() throws Exception {
        startGame();
        Context context = GameApplication.getInstance();
        int orders = server.orders.size();
        Api.getAliPayOrder(context, "ali-app", "", listener, "o-5", 3.0, "ali", "desc", null);
        assertEquals("13:error 403", nextReply());
        // An unchanged order count shows the refused request created no order on the server.
        assertEquals(orders, server.orders.size());

        JSONObject config = ConfigManager.getConfig();
        String apiUrl = config.getString("API_URL");
        // Nothing listens on port 1 of the local host, so the connection fails before any HTTP
        // status exists.
        config.put("API_URL", "http://127.0.0.1:1/api");
        try {
            Api.getAliPayOrder(context, "ali-app", "t", listener, "o-6", 3.0, "ali", "desc", null);
            assertEquals("13:error -1", nextReply());
            // The game hears of a failed validate with a code other than 3.
            GameActivity.startValidate();
            waitFor(() -> "loginCallback(2)".equals(gameReceived()));
        } finally {
            // The URL is put back in finally because the config object is shared with every later
            // test in the process.
            config.put("API_URL", apiUrl);
        }
    }

    /**
     * isNotEmpty counts " " as content while isBlank does not. getInt maps null and "12a" to 0.
     * getLong returns the caller's fallback for "".
     */
    @Test
    public void strUtilsEdgeCases() {
        assertTrue(StrUtils.isNotEmpty("a", " "));
        assertFalse(StrUtils.isNotEmpty("a", ""));
        assertFalse(StrUtils.isNotEmpty("a", null));
        assertTrue(StrUtils.isBlank(" \t"));
        assertTrue(StrUtils.isBlank(null));
        assertTrue(StrUtils.isNotBlank(" x "));
        assertEquals(0, StrUtils.getInt("12a"));
        assertEquals(0, StrUtils.getInt(null));
        assertEquals(42, StrUtils.getInt(" 42 "));
        assertEquals(-1, StrUtils.getLong("", -1));
        assertEquals(7, StrUtils.getLong("7", -1));
    }
}
