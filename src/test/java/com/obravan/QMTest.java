/*
 * Exercises the BaseGame bridge's login, bind, withdrawal and event calls against SdkManager's
 * switchable results and the local server. login has the SDK log in anonymously, keeps the user id
 * or reuses the saved one when the SDK gives a blank one, and validates it on the server. The game
 * then hears loginCallback with JSON, or code 3 on failure. A login within 500 ms of the last is
 * dropped. SdkManager's switches are static, so resetStandIn clears them after every test.
 */
package com.obravan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.obravan.app.BaseGame;
import com.obravan.app.GameApplication;
import com.qmwan.merge.SdkManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

public class QMTest extends GameTest {

    @After
    public void resetStandIn() {
        // Static fields outlive a test, so they are put back to the defaults the other tests
        // expect.
        SdkManager.anonymousLoginUserId = null;
        SdkManager.anonymousLoginFails = false;
        SdkManager.withdrawalAllowed = false;
    }

    private static String savedUid() {
        // The uid that login keeps in the QM_DDZ_USER_INFO preferences.
        return GameApplication.getInstance().getSharedPreferences("QM_DDZ_USER_INFO", Context.MODE_PRIVATE)
                .getString("user_id", null);
    }

    /** Logs in through the bridge and waits for the validate that it sends. */
    private static String login(BaseGame game) throws Exception {
        // Counting first lets the wait require exactly one new validate, whose t_tuid is the uid
        // that was used.
        int requests = server.apiRequests.size();
        webView().evaluateJavascript("", null); // so that an earlier login's callback doesn't count
        game.login("0", "", "", 0);
        // Both must hold: the JSON callback shows success, and the count shows the request came
        // from this login.
        waitFor(() -> gameReceived().startsWith("loginCallback(\"{") && server.apiRequests.size() == requests + 1);
        return server.apiRequests.get(requests).get("t_tuid");
    }

    @Test
    public void loginValidatesTheSavedUidOnTheServer() throws Exception {
        BaseGame game = startBridge();
        String uid = login(game);
        assertEquals(savedUid(), uid);
        assertTrue(gameReceived().contains("\\\"uid\\\":"));
        // Again within 500 ms: ignored. After that: the same uid again.
        int requests = server.apiRequests.size();
        game.login("0", "", "", 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Idling runs posted work, and the 300 ms sleep lets a background request arrive, so an
        // unchanged count shows the second call was dropped.
        Thread.sleep(300);
        assertEquals(requests, server.apiRequests.size());
        Thread.sleep(500); // past the 500 ms guard
        assertEquals(uid, login(game));
    }

    /**
     * A blank anonymous id with nothing saved fails with code 3. Once qm-user-1 has been saved, a
     * blank id reuses it, and an SDK login failure also gives code 3.
     */
    @Test
    public void blankUidFallsBackToTheSavedOneAndFailuresGiveCode3() throws Exception {
        BaseGame game = startBridge();
        SdkManager.anonymousLoginUserId = " ";
        game.login("0", "", "", 0);
        waitFor(() -> "loginCallback(3)".equals(gameReceived()));

        SdkManager.anonymousLoginUserId = "qm-user-1";
        login(game);
        Thread.sleep(500); // past the 500 ms guard
        SdkManager.anonymousLoginUserId = " ";
        assertEquals("qm-user-1", login(game));

        SdkManager.anonymousLoginFails = true;
        game.login("0", "", "", 0);
        waitFor(() -> "loginCallback(3)".equals(gameReceived()));
    }

    @Test
    public void bindStatusAndAccountBeforeAndAfterTheWeixinBind() throws Exception {
        BaseGame game = startBridge();
        assertEquals("{\"weixin\":0,\"ali\":0}", game.queryUserBindStatus(""));
        JSONObject account = new JSONObject(game.getSDKAccountInfo());
        assertFalse(account.has("openId"));
        assertEquals("b", account.getJSONObject("ext").getString("abFlag"));

        // launchUserBind returns 1 when the bind starts. The result comes later through
        // userBindCallback, and the account then takes the weixin user id and openId.
        assertEquals(1, game.launchUserBind("weixin", ""));
        waitFor(() -> String.valueOf(gameReceived()).startsWith("userBindCallback("));
        assertTrue(gameReceived().contains("\\\"code\\\":1"));
        assertTrue(gameReceived().contains(SdkManager.getWeixinOpenId()));
        assertEquals("{\"weixin\":1,\"ali\":0}", game.queryUserBindStatus(""));
        account = new JSONObject(game.getSDKAccountInfo());
        assertEquals(SdkManager.getWeixinUserId(), account.getString("id"));
        assertEquals(SdkManager.getWeixinOpenId(), account.getString("openId"));

        // Already bound: the game hears code 3 at once.
        assertEquals(3, game.launchUserBind("weixin", ""));
        waitFor(() -> gameReceived().contains("\\\"code\\\":3"));
    }

    /**
     * qmWithdraw returns 0 for input that isn't JSON and 1 once a request is made. While
     * withdrawalAllowed is false the callback has result 0 and an err_code, and the refused key
     * never shows in the history.
     */
    @Test
    public void withdrawalIsRefusedUnlessAllowedAndListedInTheHistory() throws Exception {
        BaseGame game = startBridge();
        assertEquals(0, game.qmWithdraw("not json"));
        assertEquals(1, game.qmWithdraw("{\"key\":\"k-refused\"}"));
        waitFor(() -> String.valueOf(gameReceived()).startsWith("qmWithdrawCallback("));
        assertTrue(gameReceived().contains("\\\"result\\\":0"));
        assertTrue(gameReceived().contains("err_code"));

        SdkManager.withdrawalAllowed = true;
        assertEquals(1, game.qmWithdraw("{\"key\":\"k-paid\"}"));
        // Waits for result 1 instead of the callback name, since the previous script already
        // starts with qmWithdrawCallback(.
        waitFor(() -> gameReceived().contains("\\\"result\\\":1"));
        assertTrue(gameReceived().contains("k-paid"));

        assertEquals(1, game.qmGetWithdrawHistory());
        waitFor(() -> gameReceived().startsWith("qmGetWithdrawHistoryCallback("));
        assertTrue(gameReceived().contains("k-paid"));
        assertFalse(gameReceived().contains("k-refused"));
    }

    /**
     * reportEvent returns 1 only when the data parses and cep has a code. Extra fields such as p
     * don't matter.
     */
    @Test
    public void reportEventNeedsACepCode() {
        BaseGame game = startBridge();
        assertEquals(1, game.reportEvent(1, 0, "{\"cep\":{\"code\":\"level_up\",\"p\":\"3\"}}"));
        assertEquals(1, game.reportEvent(1, 0, "{\"cep\":{\"code\":\"level_up\"}}"));
        assertEquals(0, game.reportEvent(1, 0, "{\"cep\":{}}"));
        assertEquals(0, game.reportEvent(1, 0, "{}"));
        assertEquals(0, game.reportEvent(1, 0, "not json"));
    }
}
