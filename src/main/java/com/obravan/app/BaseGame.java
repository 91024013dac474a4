/*
 * Exposes Java methods to the game page, which GameActivity registers in the WebView as the object
 * BaseGame. Each call looks up the account provider held by GameApplication and passes the current
 * GameActivity, so both must already exist. The four ad and withdraw calls go straight to static
 * methods of QMAccountProvider. JavaScript bridge methods run on a WebView background thread, not
 * the UI thread. MyApiRequestListener closes the validation round trip: it stores the returned
 * token and calls loginCallback in the page.
 */
package com.obravan.app;

import android.util.Log;
import android.webkit.JavascriptInterface;

import com.obravan.account.IAccountProvider;
import com.obravan.account.provider.QMAccountProvider;
import com.obravan.sdk.common.net.ApiRequestListener;
import com.obravan.sdk.common.utils.PrefUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The bridge that the game calls from JavaScript; each method starts one job of the account provider.
 */
public class BaseGame {
    private static final String TAG = "ENJOY_GAME";

    /**
     * Looked up on every call rather than cached, so it always uses the provider that
     * GameApplication holds at that moment.
     */
    private static IAccountProvider getProvider() {
        return GameApplication.getInstance().getAccountProvider();
    }

    @JavascriptInterface
    public void login(String memberId, String userName, String password, int tryFree) {
        getProvider().startLogin(GameActivity.getInstance(), memberId, userName, password, tryFree);
    }

    @JavascriptInterface
    public String queryUserBindStatus(String accountInfo) {
        return getProvider().queryUserBindStatus(GameActivity.getInstance(), accountInfo);
    }

    @JavascriptInterface
    public int launchUserBind(String bindType, String accountInfo) {
        return getProvider().launchUserBind(GameActivity.getInstance(), bindType, accountInfo);
    }

    @JavascriptInterface
    public String getSDKAccountInfo() {
        return getProvider().getSDKAccountInfo().toJSONString();
    }

    @JavascriptInterface
    public int reportEvent(int event, int delaySeconds, String eventInfo) {
        // If the string is not a JSON object, new JSONObject throws. The call is then logged and
        // returns 0 without reaching the provider.
        try {
            return getProvider().reportEvent(GameActivity.getInstance(), event, delaySeconds, new JSONObject(eventInfo));
        } catch (JSONException e) {
            Log.e(TAG, "reportEvent Error, invalid eventInfo => " + eventInfo, e);
        }
        return 0;
    }

    @JavascriptInterface
    public String getAdCoefficient(String params) {
        return QMAccountProvider.getAdCoefficient(params);
    }

    @JavascriptInterface
    public int qmWithdraw(String params) {
        return QMAccountProvider.qmWithdraw(params);
    }

    @JavascriptInterface
    public int qmGetWithdrawHistory() {
        return QMAccountProvider.qmGetWithdrawHistory();
    }

    @JavascriptInterface
    public String getSDKParams(String params) {
        return QMAccountProvider.getSDKParams(params);
    }

    public static class MyApiRequestListener implements ApiRequestListener {
        @Override
        public void onSuccess(int action, String result) {
            // A reply that is not a JSON object is treated like a server failure.
            try {
                // The token is kept for the order requests (Api.getOrder reads it back).
                PrefUtil.saveAccessToken(GameApplication.getInstance(), new JSONObject(result).optString("token"));
                // The page gets the whole reply string as one quoted argument, not just the token.
                GameActivity.callGameFunction("loginCallback", result);
            } catch (JSONException e) {
                Log.e(TAG, "Validate Error, invalid reply => " + result, e);
                GameActivity.loginCallback(2);
            }
        }

        @Override
        public void onError(int action, int statusCode) {
            Log.e(TAG, "Validate Error => " + action + " : " + statusCode);
            // 2 is a server failure; 3 stays the SDK-login failure.
            GameActivity.loginCallback(2);
        }
    }
}
