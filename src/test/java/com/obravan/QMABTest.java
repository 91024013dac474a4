/*
 * Checks AB mode. With a second app id, channel and AB_URL in CONFIG, the app starts again and
 * SdkManager's AB flag picks the channel used by SdkManager and UMConfigure. The same lowercased
 * flag is then added to the account info and to ad coefficient entries.
 */
package com.obravan;

import static org.junit.Assert.assertEquals;

import com.obravan.app.BaseGame;
import com.obravan.app.GameApplication;
import com.obravan.config.ConfigManager;
import com.qmwan.merge.SdkManager;
import com.umeng.commonsdk.UMConfigure;

import org.json.JSONObject;
import org.junit.Test;

public class QMABTest extends GameTest {

    @Test
    public void abModeChoosesTheChannelAndTagsTheAccountAndRates() throws Exception {
        JSONObject qm = ConfigManager.getConfig().getJSONObject("CONFIG");
        // The keys go into the object ConfigManager hands out, and onCreate then runs again so
        // start-up reads them.
        qm.put("APP_ID_2", "qm_app_id_2").put("CHANNEL_ID_2", "qm_channel_2").put("AB_URL", "http://127.0.0.1:18765/ab");
        // The app starts again with the AB keys set.
        GameApplication.getInstance().onCreate();
        BaseGame game = startBridge();

        String flag = SdkManager.getABFlag().toLowerCase();
        // Flag "a" keeps the first channel, and any other flag picks CHANNEL_ID_2.
        String channel = "a".equals(flag) ? "qm_channel" : "qm_channel_2";
        assertEquals(channel, SdkManager.getChannel());
        assertEquals(channel, UMConfigure.sChannel);
        assertEquals(flag, new JSONObject(game.getSDKAccountInfo()).getJSONObject("ext").getString("abFlag"));
        game.login("0", "", "", 0);
        assertEquals(flag, new JSONObject(game.getAdCoefficient("{\"type\":1,\"ecpm\":2000}")).getString("abFlag"));
    }
}
