/*
 * Checks the bridge values that depend on the server. getSDKParams stays empty until the params
 * endpoint has data and then gives its ecpm values. getAdCoefficient is empty before login, and
 * after login picks an entry from the table by type and ecpm.
 */
package com.obravan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obravan.app.BaseGame;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.HashMap;
import java.util.Map;

/**
 * The values that the app keeps for the whole process, as on a device: each test here needs a
 * process in which they are not known yet.
 */
public class QMParamsTest extends GameTest {
    /**
     * The server's params, copied before they are cleared so a test can hand them back when it
     * wants the server to answer.
     */
    private static final Map<String, String> PARAMS = new HashMap<>();

    @BeforeClass
    public static void holdBackTheParams() {
        PARAMS.putAll(server.params);
        // With the map empty the server has no params to return, so the app starts without them.
        server.params.clear();
    }

    @Test
    public void sdkParamsComeOnceTheParamsServerAnswers() throws Exception {
        BaseGame game = startBridge();
        assertEquals("", game.getSDKParams(""));
        // Putting the params back lets a later fetch by the app succeed, and waitFor keeps polling
        // until getSDKParams shows them.
        server.params.putAll(PARAMS);
        waitFor(() -> !game.getSDKParams("").isEmpty());
        JSONObject params = new JSONObject(game.getSDKParams(""));
        assertEquals(1234, params.getLong("ecpm_1"));
        assertEquals(2000, params.getLong("ecpm_2"));
        assertEquals(1560, params.getLong("ecpm_cur"));
    }

    @Test
    public void adCoefficientComesFromTheTableFetchedAtLogin() throws Exception {
        BaseGame game = startBridge();
        assertEquals("", game.getAdCoefficient("{\"type\":1,\"ecpm\":2000}"));
        game.login("0", "", "", 0);
        // Input that isn't JSON, or lacks ecpm, gives an empty string rather than an entry.
        assertEquals("", game.getAdCoefficient("not json"));
        assertEquals("", game.getAdCoefficient("{\"type\":1}"));
        // "10,50" then "50,90": half-open, the first match wins; ecpm is in hundredths.
        assertEquals(1.2, new JSONObject(game.getAdCoefficient("{\"type\":1,\"ecpm\":4999}")).getDouble("coefficientValue"), 0);
        // With ecpm in hundredths, 4999 is 49.99, inside [10,50), giving 1.2, and 5000 is 50, the
        // start of [50,90), giving 1.5.
        JSONObject entry = new JSONObject(game.getAdCoefficient("{\"type\":1,\"ecpm\":5000}"));
        assertEquals(1.5, entry.getDouble("coefficientValue"), 0);
        // Without AB mode the entry carries no abFlag.
        assertFalse(entry.has("abFlag"));
        // 9000 is 90, the excluded end of [50,90), so no entry matches. No entry matches type 3
        // either.
        assertEquals("", game.getAdCoefficient("{\"type\":1,\"ecpm\":9000}"));
        assertEquals("", game.getAdCoefficient("{\"type\":3,\"ecpm\":2000}"));
        assertTrue(game.getAdCoefficient("{\"type\":2,\"ecpm\":0}").contains("0.8"));
    }
}
