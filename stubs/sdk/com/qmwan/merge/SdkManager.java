/*
 * Stand-in for the QM ad, sign-in and withdrawal SDK (com.qmwan.merge), which is not served. It
 * reaches no QM server and shows no ads: it keeps what the init calls give it, hands Umeng's set-up on
 * to the real Umeng SDK, puts the install in AB group A or B, signs in an install-stable anonymous
 * user and Weixin users of its own, answers the rate table and the reward-video eCPM from
 * stubs/qm-sdk.json (DATA, which a test may change), and refuses every payout unless a test's own
 * call allows it.
 */
package com.qmwan.merge;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.obravan.sdk.common.utils.Utils;
import com.umeng.commonsdk.UMConfigure;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Random;

public class SdkManager {
    public static final JSONObject DATA = load("stubs/qm-sdk.json");

    /** Set only by a test: a payout is made only while this is true. */
    public static boolean withdrawalAllowed;
    /** Set only by a test: anonymousLogin answers this id ("" for a blank one) instead of the install's. */
    public static String anonymousLoginUserId;
    /** Set only by a test: anonymousLogin fails. */
    public static boolean anonymousLoginFails;

    private static final Random RANDOM = new Random();
    private static final JSONArray PAYOUTS = new JSONArray();
    private static Context sContext;
    private static String sAppId;
    private static String sChannel;
    private static String sReyunKey;
    private static String sAliyunKey;
    private static boolean sKuaishouAttribution;
    private static String sABFlag = "";
    private static String sWeixinUserId;
    private static String sWeixinOpenId;
    private static String sWeixinNickname;
    private static String sWeixinHeadUrl;

    private static JSONObject load(String path) {
        try (InputStream in = new FileInputStream(path)) {
            return new JSONObject(Utils.readString(in));
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    /** The value kept for the install under key, made from fresh on first use. */
    private static String keepForInstall(String key, String fresh) {
        SharedPreferences preferences = sContext.getSharedPreferences("qm_sdk_stand_in", Context.MODE_PRIVATE);
        String value = preferences.getString(key, fresh);
        preferences.edit().putString(key, value).apply();
        return value;
    }

    public static void initUM(Context context, String umengKey, String channel) {
        UMConfigure.preInit(context, umengKey, channel);
        UMConfigure.init(context, umengKey, channel, UMConfigure.DEVICE_TYPE_PHONE, "");
    }

    public static void initOAID(Context context) {
        sContext = context.getApplicationContext();
    }

    public static void init(Activity activity, String appId, String channel, boolean debug) {
        sAppId = appId;
        sChannel = channel;
    }

    public static void initReyun(Activity activity, String reyunKey, String channel) {
        sReyunKey = reyunKey;
    }

    public static void initAliyunSecurity(String aliyunKey) {
        sAliyunKey = aliyunKey;
    }

    public static void setKuaishouAttribution(boolean enabled) {
        sKuaishouAttribution = enabled;
    }

    /**
     * Puts the install in group A (first app id and channel) or B (the second ones), kept for the
     * install; an empty AB url fails.
     */
    public static void initAB(Activity activity, String appId, String channel, String appId2, String channel2,
                              boolean debug, String abUrl, ABTestCallback callback) {
        if (TextUtils.isEmpty(abUrl)) {
            callback.onFail(-1, "AB url is empty");
            return;
        }
        String group = keepForInstall("ab_group", RANDOM.nextBoolean() ? "A" : "B");
        sABFlag = group;
        boolean groupA = "A".equals(group);
        init(activity, groupA ? appId : appId2, groupA ? channel : channel2, debug);
        callback.initSuccess();
    }

    public static String getChannel() {
        return sChannel;
    }

    public static String getABFlag() {
        return sABFlag;
    }

    public static void anonymousLogin(WeixinLoginCallback callback) {
        if (anonymousLoginFails) {
            callback.onFail(-1, "anonymous login failed");
            return;
        }
        String userId = keepForInstall("user_id", "qm" + (100000 + RANDOM.nextInt(900000)));
        callback.onSuccess("", "", anonymousLoginUserId != null ? anonymousLoginUserId : userId);
    }

    public static void signInWeixin(WeixinLoginCallback callback) {
        sWeixinUserId = "wx" + (100000 + RANDOM.nextInt(900000));
        sWeixinOpenId = "o" + Long.toHexString(RANDOM.nextLong());
        sWeixinNickname = "微信用户" + sWeixinUserId.substring(2);
        sWeixinHeadUrl = "";
        callback.onSuccess(sWeixinNickname, sWeixinHeadUrl, sWeixinUserId);
    }

    public static boolean isWeixinLogin() {
        return sWeixinUserId != null;
    }

    public static String getWeixinUserId() {
        return sWeixinUserId;
    }

    public static String getWeixinOpenId() {
        return sWeixinOpenId;
    }

    public static String getWeixinNickname() {
        return sWeixinNickname;
    }

    public static String getWeixinHeadUrl() {
        return sWeixinHeadUrl;
    }

    /** The stand-in has no Alipay sign-in. */
    public static String getAlipayUserId() {
        return "";
    }

    public static void getRateControl(RateControlCallback callback) {
        JSONArray table = DATA.optJSONArray("rateControl");
        if (table == null) {
            callback.onFail(-1, "no rate table");
        } else {
            callback.onSuccess(table.toString());
        }
    }

    public static double getRewardVideoEcpm() {
        return DATA.optDouble("rewardVideoEcpm", 0);
    }

    /**
     * A payout: refused, unpaid, unless a test's own call allowed it.
     */
    public static void weixinTixianV2(String key, TixianCallback callback) {
        if (!withdrawalAllowed) {
            callback.onFail(-1, "withdrawal refused: no payout is made by this stand-in");
            return;
        }
        try {
            PAYOUTS.put(new JSONObject().put("key", key).put("time", System.currentTimeMillis()));
            callback.onSuccess();
        } catch (Exception e) {
            callback.onFail(-2, e.toString());
        }
    }

    public static void weixinTixianHistory(TixianHistoryCallback callback) {
        try {
            callback.onSuccess(new JSONObject().put("list", PAYOUTS).toString());
        } catch (Exception e) {
            callback.onFail(e.toString());
        }
    }
}
