/*
 * Connects the game's account layer to the SdkManager SDK. At application start it reads SDK keys
 * from the provider config and loads eCPM parameters. For each activity it initializes the SDK and
 * analytics, then performs an anonymous SDK login and hands the resulting user id to Api.validate.
 * Around that login it provides Weixin account binding, eCPM-based ad coefficient lookup,
 * withdrawal and withdrawal-history requests, and MobclickAgent event reporting. Asynchronous SDK
 * results return to the game as JSON strings through GameActivity.callGameFunction or
 * loginCallback. onApplicationCreate must run first, because the SDK init, login, validate and
 * bind steps read the keys it loads.
 */
package com.obravan.account.provider;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.obravan.account.AccountConstants;
import com.obravan.account.AccountInfo;
import com.obravan.account.AccountProvider;
import com.obravan.app.App;
import com.obravan.app.BaseGame;
import com.obravan.app.GameActivity;
import com.obravan.app.GameApplication;
import com.obravan.net.Api;
import com.obravan.sdk.common.net.HttpUtils;
import com.obravan.sdk.common.utils.BaseUtils;
import com.obravan.sdk.common.utils.StrUtils;
import com.obravan.sdk.common.utils.Utils;
import com.qmwan.merge.ABTestCallback;
import com.qmwan.merge.RateControlCallback;
import com.qmwan.merge.SdkManager;
import com.qmwan.merge.TixianCallback;
import com.qmwan.merge.TixianHistoryCallback;
import com.qmwan.merge.WeixinLoginCallback;
import com.qmwan.merge.agent.weixin.WeixinUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances hold login state, while the config keys, eCPM parameters, coefficient table and
 * pending withdraw order are static and so shared by the static entry points.
 */
public class QMAccountProvider extends AccountProvider {
    private static final String TAG = "ENJOY_GAME";

    /**
     * SharedPreferences file that keeps the last non-blank SDK user id under "user_id", used as a
     * fallback when a login callback reports a blank id.
     */
    private static final String PREF_QM_DDZ_USER_INFO = "QM_DDZ_USER_INFO";

    /**
     * Loaded once in onApplicationCreate and null until then.
     */
    private static String _APP_ID;
    private static String _CHANNEL_ID;

    /**
     * Optional second app/channel pair plus AB_URL; they decide _AB_TEST_ENABLED, which switches
     * per-activity init from SdkManager.init to SdkManager.initAB.
     */
    private static String _APP_ID_2;
    private static String _CHANNEL_ID_2;
    private static boolean _AB_TEST_ENABLED;
    private static String _AB_URL;

    private static String _REYUN_KEY;
    private static String _UMENG_KEY;
    private static String _ALIYUN_KEY;
    private static String _WX_APP_ID;
    private static String _PARAMS_URL;

    /**
     * eCPM parameters scaled by 100 and truncated to long. -1 means not yet known, and every check
     * treats only values above zero as usable. They are mirrored in the QM_SDK_PARAMS preferences
     * file.
     */
    private static long ecpm1 = -1;
    private static long ecpm2 = -1;
    private static long ecpmCur = -1;

    /**
     * Login inputs captured by startLogin and sent by doValidate, so startLogin has to run before
     * validation.
     */
    private String mMemberId = "";
    private String mUserName = "";
    private String mPassword = "";
    /**
     * SDK user id used for validation. In debug mode it may carry "_" plus a test suffix, while
     * the saved fallback copy stays unsuffixed.
     */
    private String mQMUserId = "";
    /**
     * Time at which the last accepted login callback started validation; zero lets the first
     * callback through.
     */
    private long mValidateTimestamp = 0;

    @Override
    public int getId() {
        return AccountConstants.AC_QM;
    }

    @Override
    public void onApplicationCreate(GameApplication application) {
        super.onApplicationCreate(application);
        try {
            // getString throws on any missing required key, which skips the rest of this block,
            // including OAID init and updateParams. The optional keys below fall back to empty
            // strings instead of throwing.
            JSONObject config = getConfig().getJSONObject("CONFIG");
            _APP_ID = config.getString("APP_ID");
            _WX_APP_ID = config.getString("WX_APP_ID");
            _REYUN_KEY = config.getString("REYUN_KEY");
            _ALIYUN_KEY = config.getString("ALIYUN_KEY");
            _CHANNEL_ID = config.getString("CHANNEL_ID");
            _UMENG_KEY = config.getString("UMENG_APP_KEY");

            _APP_ID_2 = config.optString("APP_ID_2");
            _CHANNEL_ID_2 = config.optString("CHANNEL_ID_2");
            _AB_URL = config.optString("AB_URL");
            _PARAMS_URL = config.optString("PARAMS_URL", "https://params.example");
            _AB_TEST_ENABLED = StrUtils.isNotEmpty(_APP_ID_2, _CHANNEL_ID_2, _AB_URL);
            // With AB testing on, analytics init is deferred to initABTest's initSuccess, so it
            // can use the channel the SDK reports instead of _CHANNEL_ID.
            if (!_AB_TEST_ENABLED) {
                SdkManager.initUM(application, _UMENG_KEY, _CHANNEL_ID);
            } else {
                Log.d(TAG, "QM ABTest Enabled.");
            }
            SdkManager.initOAID(application);
            updateParams();
        } catch (Exception e) {
            Log.e(TAG, "QM Config Error => " + e, e);
        }
    }

    @Override
    public void onActivityCreate(GameActivity activity, Bundle savedInstanceState) {
        super.onActivityCreate(activity, savedInstanceState);
        // Only one of the two SDK init paths runs per activity creation. On the AB path, initReyun
        // runs only after initSuccess.
        if (_AB_TEST_ENABLED) {
            initABTest(activity);
        } else {
            SdkManager.init(activity, _APP_ID, _CHANNEL_ID, false);
            SdkManager.initReyun(activity, _REYUN_KEY, _CHANNEL_ID);
        }
        SdkManager.initAliyunSecurity(_ALIYUN_KEY);
        // 设置快手联运买量标识
        SdkManager.setKuaishouAttribution(true);
    }

    private void initABTest(GameActivity activity) {
        Utils.debugLog(TAG, "QM ABTest : " + _APP_ID_2 + ", " + _CHANNEL_ID_2 + ", " + _AB_URL);
        // Both app/channel pairs are passed. If onFail fires, neither initUM nor initReyun runs
        // for this activity.
        SdkManager.initAB(activity, _APP_ID, _CHANNEL_ID, _APP_ID_2, _CHANNEL_ID_2, false, _AB_URL, new ABTestCallback() {
            @Override
            public void initSuccess() {
                Log.d(TAG, "QM ABTest initSuccess => " + SdkManager.getChannel());
                SdkManager.initUM(activity, _UMENG_KEY, SdkManager.getChannel());
                SdkManager.initReyun(activity, _REYUN_KEY, SdkManager.getChannel());
            }

            @Override
            public void onFail(int code, String msg) {
                Log.e(TAG, "QM ABTest onFail => " + code + " : " + msg);
            }
        });
    }

    @Override
    public void onActivityResume(GameActivity activity) {
        super.onActivityResume(activity);
        MobclickAgent.onResume(activity);
    }

    @Override
    public void onActivityPause(GameActivity activity) {
        super.onActivityPause(activity);
        MobclickAgent.onPause(activity);
    }

    @Override
    public void doValidate(GameActivity activity) {
        Log.d(TAG, "QM Game Account Provider Validate");
        // mQMUserId is empty until a login callback has set it, and in debug mode it may include
        // the test suffix.
        Api.validate(activity.getApplicationContext(), this, new BaseGame.MyApiRequestListener(), mUserName, mMemberId, mPassword,
                _APP_ID, 1, mQMUserId);
    }

    @Override
    public void startLogin(GameActivity activity, String memberId, String userName, String password, int tryFree) {
        // memberId is normalized through StrUtils.getInt and back to text. Username and password
        // are trimmed, and null becomes an empty string.
        mMemberId = String.valueOf(StrUtils.getInt(memberId));
        mUserName = null == userName ? "" : userName.trim();
        mPassword = null == password ? "" : password.trim();
        Log.d(TAG, "QM Account Provider StartLogin => " + tryFree + " : " + mMemberId + "," + mUserName);
        // On success, validation starts through GameActivity.startValidate. Any failure, including
        // a blank id with no saved fallback, reports loginCallback(3).
        SdkManager.anonymousLogin(new WeixinLoginCallback() {
            @Override
            public void onSuccess(String nickName, String headUrl, String userId) {
                Log.d(TAG, "QM SDK Login onSuccess => " + userId + ", " + nickName + ", " + headUrl);
                // Ignore repeated login callbacks arriving within 500 ms
                if ((System.currentTimeMillis() - mValidateTimestamp) < 500) {
                    Log.w(TAG, "QM SDK Login onSuccess ignored by frequency.");
                    return;
                }
                mQMUserId = userId;
                // A blank id falls back to the id saved by the last accepted login, which is null
                // if none was ever saved.
                if (StrUtils.isBlank(mQMUserId)) {
                    mQMUserId = readLastLoginUID();
                    Log.w(TAG, "QM SDK Login onSuccess, but userId is invalid, try using last login uid => " + mQMUserId);
                }
                if (StrUtils.isNotBlank(mQMUserId)) {
                    // The timestamp is set only when validation actually starts, so a callback
                    // rejected for a blank id does not block the next one.
                    mValidateTimestamp = System.currentTimeMillis();
                    // Saved before the debug suffix is appended, so the fallback id never carries
                    // a test suffix.
                    saveLastLoginUID(mQMUserId);
                    if (App.IS_DEBUG_MODE) {
                        String testSuffix = getTestSuffix();
                        if (StrUtils.isNotEmpty(testSuffix)) {
                            mQMUserId = mQMUserId + "_" + testSuffix;
                        }
                    }
                    GameActivity.startValidate();
                    // The coefficient table is fetched after each accepted login rather than at
                    // startup, so getAdCoefficient returns an empty string until a fetch has
                    // succeeded.
                    getRateControl();
                } else {
                    GameActivity.loginCallback(3);
                }
            }

            @Override
            public void onFail(int code, String msg) {
                Log.e(TAG, "QM SDK Login onFail => " + code + " : " + msg);
                GameActivity.loginCallback(3);
            }
        });
    }

    /**
     * Returns null when nothing was saved or when preferences cannot be read.
     */
    private String readLastLoginUID() {
        try {
            SharedPreferences preferences = GameApplication.getInstance().getSharedPreferences(PREF_QM_DDZ_USER_INFO, Context.MODE_PRIVATE);
            return preferences.getString("user_id", null);
        } catch (Exception e) {
            Log.e(TAG, "QM readLastLoginUID Error => " + e, e);
        }
        return null;
    }

    private void saveLastLoginUID(String userId) {
        try {
            SharedPreferences preferences = GameApplication.getInstance().getSharedPreferences(PREF_QM_DDZ_USER_INFO, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("user_id", userId);
            // apply writes to disk asynchronously, but a later readLastLoginUID in this process
            // still sees the new value through the in-memory preferences.
            editor.apply();
        } catch (Exception e) {
            Log.e(TAG, "QM saveLastLoginUID Error => " + e, e);
        }
    }

    @Override
    public String queryUserBindStatus(GameActivity activity, String accountInfo) {
        // Each binding is reported as 1 when the SDK holds a non-empty id for it and 0 otherwise,
        // e.g. {"weixin":1,"ali":0}. If building fails midway, the partially filled object is
        // still returned.
        JSONObject object = new JSONObject();
        try {
            object.put("weixin", TextUtils.isEmpty(SdkManager.getWeixinOpenId()) ? 0 : 1);
            object.put("ali", TextUtils.isEmpty(SdkManager.getAlipayUserId()) ? 0 : 1);
        } catch (Exception e) {
            Log.e(TAG, "QM SDK queryUserBindStatus error => " + e, e);
        }
        return object.toString();
    }

    @Override
    public int launchUserBind(GameActivity activity, String bindType, String accountInfo) {
        // Returns 3 when already bound and reports that state at once with the current Weixin
        // profile. Otherwise it returns 1 immediately, and userBindCallback later receives 1 on
        // success or -1 on failure.
        if (SdkManager.isWeixinLogin()) {
            Log.d(TAG, "QM launchUserBind, isWeixinLogin.");
            userBindCallback(3, SdkManager.getWeixinUserId(), SdkManager.getWeixinOpenId(),
                    SdkManager.getWeixinNickname(), SdkManager.getWeixinHeadUrl());
            return 3;
        } else {
            Log.d(TAG, "QM launchUserBind, start weixinLogin.");
            WeixinUtil.weixinLogin(activity, _WX_APP_ID, new WeixinLoginCallback() {
                @Override
                public void onSuccess(String nickName, String headUrl, String userId) {
                    Log.d(TAG, "QM launchUserBind onSuccess => " + userId + ", " + nickName + ", " + headUrl);
                    userBindCallback(1, userId, SdkManager.getWeixinOpenId(), nickName, headUrl);
                }

                @Override
                public void onFail(int code, String msg) {
                    Log.e(TAG, "QM launchUserBind onFail => " + code + " : " + msg);
                    userBindCallback(-1, null, null, null, null);
                }
            });
        }
        return 1;
    }

    /**
     * Only non-empty fields are added, so a failure sends just {"code":-1}.
     */
    private void userBindCallback(int result, String uid, String openId, String nickName, String headImgUrl) {
        try {
            JSONObject object = new JSONObject();
            object.put("code", result);
            if (StrUtils.isNotEmpty(uid)) {
                object.put("sdkuid", uid);
            }
            if (StrUtils.isNotEmpty(openId)) {
                object.put("sdkopenid", openId);
            }
            if (StrUtils.isNotEmpty(headImgUrl)) {
                object.put("sdkuavatar", headImgUrl);
            }
            if (StrUtils.isNotEmpty(nickName)) {
                object.put("sdkunick", nickName);
            }
            GameActivity.callGameFunction("userBindCallback", object.toString(), 300);
        } catch (Exception e) {
            Log.e(TAG, "QM userBindCallback Error => " + e, e);
        }
    }

    @Override
    public AccountInfo getSDKAccountInfo() {
        AccountInfo accountInfo = new AccountInfo();
        // When AB testing is off, the flag is fixed at "b". The flag is lowercased into ext, and
        // an empty SDK flag leaves ext unset.
        String abFlag = _AB_TEST_ENABLED ? SdkManager.getABFlag() : "b";
        Log.d(TAG, "QM ABTest Flag => " + abFlag);
        if (StrUtils.isNotEmpty(abFlag)) {
            JSONObject extJson = new JSONObject();
            try {
                extJson.put("abFlag", abFlag.toLowerCase());
                accountInfo.setExt(extJson);
            } catch (JSONException e) {
                Log.e(TAG, "QM getSDKAccountInfo Error => " + e, e);
            }
        }
        // A Weixin-logged-in user is identified by the Weixin ids and profile; otherwise by the
        // anonymous id, including any debug suffix.
        if (SdkManager.isWeixinLogin()) {
            accountInfo.setId(SdkManager.getWeixinUserId());
            accountInfo.setOpenId(SdkManager.getWeixinOpenId());
            accountInfo.setNickname(SdkManager.getWeixinNickname());
            accountInfo.setAvatarUrl(SdkManager.getWeixinHeadUrl());
        } else {
            accountInfo.setId(mQMUserId);
        }
        return accountInfo;
    }

    //region 获取广告系数
    private static volatile List<RateConfig> rateConfigList;
    /**
     * Shared by parse errors and SDK failures, and reset only after a response parses completely.
     */
    private int retryCount = 0;

    /**
     * Fills the volatile static rateConfigList, which getAdCoefficient reads from static calls
     * that do not go through this instance.
     */
    private void getRateControl() {
        SdkManager.getRateControl(new RateControlCallback() {
            @Override
            public void onSuccess(String feedBack) {
                Utils.debugLog(TAG, "QM getRateControl onSuccess => " + feedBack);
                try {
                    JSONArray array = new JSONArray(feedBack);
                    // A new list replaces the old one only once every entry has parsed, so each
                    // response defines the whole coefficient table.
                    List<RateConfig> list = new ArrayList<>();
                    int count = array.length();
                    for (int i = 0; i < count; i++) {
                        RateConfig item = new RateConfig();
                        item.raw = array.getJSONObject(i);
                        item.type = item.raw.getInt("coefficientType");
                        // ecpmInterval is "min,max", so "100,200" gives ecpmMin 100 and ecpmMax
                        // 200. A missing comma or a non-integer part throws and discards the whole
                        // response.
                        String[] interval = item.raw.getString("ecpmInterval").split(",");
                        item.ecpmMin = Integer.parseInt(interval[0]);
                        item.ecpmMax = Integer.parseInt(interval[1]);
                        item.coefficient = item.raw.getDouble("coefficientValue");
                        item.min = item.raw.getInt("minValue");
                        item.max = item.raw.getInt("maxValue");
                        // The AB flag is stamped on each entry at parse time, so a later flag
                        // change shows only after the next fetch.
                        if (StrUtils.isNotEmpty(SdkManager.getABFlag())) {
                            item.abFlag = SdkManager.getABFlag().toLowerCase();
                        }
                        list.add(item);
                    }
                    rateConfigList = list;
                    retryCount = 0;
                } catch (Exception e) {
                    Log.e(TAG, "QM getRateControl Error, invalid data => " + feedBack, e);
                    // The post-increment check allows three retries, 3 s apart. Counts 0, 1 and 2
                    // pass; the fourth failure sees 3 and stops.
                    if (retryCount++ < 3) {
                        App.schedule(() -> getRateControl(), 3000);
                    }
                }
            }

            @Override
            public void onFail(int code, String msg) {
                Log.e(TAG, "QM getRateControl onFail => " + code + " : " + msg);
                if (retryCount++ < 3) {
                    App.schedule(() -> getRateControl(), 3000);
                }
            }
        });
    }

    /**
     * Takes {"type":..,"ecpm":..} and integer-divides ecpm by 100 before matching. For example,
     * 12345 becomes 123, which matches an entry of the same type with interval "100,200", since
     * the lower bound is inclusive and the upper exclusive. The first match in list order wins.
     * Bad params, no table or no match all return an empty string.
     */
    public static String getAdCoefficient(String params) {
        String result = "";
        Utils.debugLog(TAG, "QM getAdCoefficient => " + params);
        int type = 0;
        int ecpm = 0;
        try {
            JSONObject ecpmParams = new JSONObject(params);
            type = ecpmParams.getInt("type");
            ecpm = ecpmParams.getInt("ecpm") / 100;
        } catch (JSONException e) {
            Log.e(TAG, "QM getAdCoefficient error, invalid params => " + params, e);
            return result;
        }
        if (null == rateConfigList || rateConfigList.isEmpty()) {
            return result;
        }
        RateConfig one = null;
        for (RateConfig item : rateConfigList) {
            if (type == item.type && ecpm >= item.ecpmMin && ecpm < item.ecpmMax) {
                one = item;
                break;
            }
        }
        result = (one != null ? one.toJSONString() : result);
        Utils.debugLog(TAG, "QM getAdCoefficient Result => " + result);
        return result;
    }
    //endregion

    //region 提现
    private static JSONObject withdrawOrder;

    /**
     * The order JSON must contain "key", which starts the SDK withdrawal. Returns 0 when parsing
     * fails and 1 once the request has started; the outcome arrives later through
     * qmWithdrawCallback.
     */
    public static int qmWithdraw(String params) {
        Log.d(TAG, "QM qmWithdraw => " + params);
        String key = null;
        try {
            // withdrawOrder holds the order from the latest call and is echoed back as ext by the
            // callback.
            withdrawOrder = new JSONObject(params);
            key = withdrawOrder.getString("key");
        } catch (Exception e) {
            Log.e(TAG, "QM qmWithdraw Error => " + e, e);
            return 0;
        }
        String finalKey = key;
        SdkManager.weixinTixianV2(key, new TixianCallback() {
            @Override
            public void onSuccess() {
                Log.d(TAG, "QM qmWithdraw onSuccess => " + finalKey);
                if (App.IS_DEBUG_MODE) {
                    App.showToast("提现成功！", false);
                }
                qmWithdrawCallback(1, null, null);
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                Log.e(TAG, "QM qmWithdraw onFail => " + errCode + " : " + errMsg);
                if (App.IS_DEBUG_MODE) {
                    App.showToast("提现失败[" + errCode + "] : " + errMsg, true);
                }
                qmWithdrawCallback(0, errCode, errMsg);
            }
        });
        return 1;
    }

    /**
     * Sends {"result":1} on success, or result 0 with err_code and err_msg on failure, and adds
     * the current withdrawOrder as ext when it is set.
     */
    private static void qmWithdrawCallback(int result, Integer error, String msg) {
        try {
            JSONObject object = new JSONObject();
            object.put("result", result);
            if (null != error) {
                object.put("err_code", error);
            }
            if (msg != null) {
                object.put("err_msg", msg);
            }
            if (null != withdrawOrder) {
                object.put("ext", withdrawOrder);
            }
            GameActivity.callGameFunction("qmWithdrawCallback", object.toString());
        } catch (Exception e) {
            Log.e(TAG, "QM qttWithdrawCallback Error => " + e, e);
        }
    }

    /**
     * qmGetWithdrawHistoryCallback receives the SDK's JSON with "result":1 added on success, -1
     * when that JSON cannot be parsed, and 0 when the SDK reports failure. The 1 returned here
     * only means the request was started.
     */
    public static int qmGetWithdrawHistory() {
        Log.d(TAG, "QM qmGetWithdrawHistory.");
        SdkManager.weixinTixianHistory(new TixianHistoryCallback() {
            @Override
            public void onSuccess(String result) {
                Log.d(TAG, "QM qmGetWithdrawHistory onSuccess => " + result);
                try {
                    JSONObject object = new JSONObject(result);
                    object.put("result", 1);
                    GameActivity.callGameFunction("qmGetWithdrawHistoryCallback", object.toString());
                } catch (Exception e) {
                    Log.e(TAG, "QM getQMWithdrawHistory Error => " + e, e);
                    GameActivity.callGameFunction("qmGetWithdrawHistoryCallback", -1);
                }
            }

            @Override
            public void onFail(String error) {
                Log.e(TAG, "QM qmGetWithdrawHistory onFail => " + error);
                GameActivity.callGameFunction("qmGetWithdrawHistoryCallback", 0);
            }
        });
        return 1;
    }
    //endregion

    //region 友盟事件上报
    @Override
    public int reportEvent(GameActivity activity, int event, int delaySeconds, JSONObject eventInfo) {
        // Only the "cep" object of eventInfo is used. It needs a non-empty "code", and an optional
        // "p" is passed as the event's extra argument. Returns 1 once the event goes to
        // MobclickAgent, and 0 when cep or code is missing or any JSON error occurs.
        Utils.debugLog("QM reportEvent => " + eventInfo);
        try {
            JSONObject cepInfo = eventInfo.optJSONObject("cep");
            if (null == cepInfo) {
                return 0;
            }
            String code = cepInfo.getString("code");
            if (TextUtils.isEmpty(code)) {
                return 0;
            }
            String p = cepInfo.optString("p");
            Log.d(TAG, "QM reportEvent => " + code + " : " + p);
            if (TextUtils.isEmpty(p)) {
                MobclickAgent.onEvent(activity, code);
            } else {
                MobclickAgent.onEvent(activity, code, p);
            }
            return 1;
        } catch (Exception e) {
            Log.e(TAG, "QM reportEvent Error => " + eventInfo, e);
        }
        return 0;
    }
    //endregion

    //region 更新参数
    private void updateParams() {
        // Cached values are loaded from preferences first; when both are already positive, no
        // network fetch happens.
        loadSDKParams();
        if (ecpm1 > 0 && ecpm2 > 0) {
            return;
        }
        // Runs 100 ms later through App.schedule. Each paramValue string is parsed as a double,
        // multiplied by 100 and truncated, so "1.5" becomes 150.
        App.schedule(() -> {
            try {
                String result = HttpUtils.doGet(_PARAMS_URL + "/param/get?key=xdhflz");
                JSONObject object = new JSONObject(result);
                ecpm1 = (long) (Double.parseDouble(object.getString("paramValue")) * 100);
                result = HttpUtils.doGet(_PARAMS_URL + "/param/get?key=cjdfulz");
                object = new JSONObject(result);
                ecpm2 = (long) (Double.parseDouble(object.getString("paramValue")) * 100);
                if (App.IS_DEBUG_MODE) {
                    Log.d(TAG, "QM SDK Params => " + ecpm1 + " : " + ecpm2);
                }
            } catch (Exception e) {
                Log.e(TAG, "QM updateParams Error => " + e, e);
            }
            // Once both values are positive they are persisted. Otherwise updateParams runs again,
            // reloading preferences and scheduling another fetch 100 ms later, and this repeats
            // until both are positive.
            if (ecpm1 > 0 && ecpm2 > 0) {
                saveSDKParams();
            } else {
                updateParams();
            }
        }, 100);
    }

    /**
     * All three values are written together, so ecpmCur is stored at whatever it holds, including
     * -1.
     */
    private static void saveSDKParams() {
        SharedPreferences sp = GameApplication.getInstance().getSharedPreferences("QM_SDK_PARAMS", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong("ecpm_1", ecpm1);
        editor.putLong("ecpm_2", ecpm2);
        editor.putLong("ecpm_cur", ecpmCur);
        editor.apply();
    }

    /**
     * The current field values serve as defaults, so keys absent from preferences leave the fields
     * unchanged.
     */
    private static void loadSDKParams() {
        SharedPreferences sp = GameApplication.getInstance().getSharedPreferences("QM_SDK_PARAMS", Context.MODE_PRIVATE);
        ecpm1 = sp.getLong("ecpm_1", ecpm1);
        ecpm2 = sp.getLong("ecpm_2", ecpm2);
        ecpmCur = sp.getLong("ecpm_cur", ecpmCur);
    }

    /**
     * Debug-flag override for the current eCPM, with -1 passed to StrUtils.getLong as the
     * fallback.
     */
    private static long getTestEcpm() {
        return StrUtils.getLong(BaseUtils.getDebugFlag("ecpm_"), -1);
    }

    /**
     * Debug-flag suffix appended to the SDK user id during a debug login.
     */
    private static String getTestSuffix() {
        return BaseUtils.getDebugFlag("test_");
    }

    /**
     * Returns {"ecpm_1":..,"ecpm_2":..,"ecpm_cur":..} only when all three are positive, saving
     * them first; otherwise returns an empty string.
     */
    public static String getSDKParams(String params) {
        Log.d(TAG, "QM getSDKParams Start.");
        try {
            if (App.IS_DEBUG_MODE) {
                // In debug mode the flag value replaces ecpmCur on every call, and a non-positive
                // flag value falls through to the SDK value below.
                ecpmCur = getTestEcpm();
            }
            // Outside debug mode, a positive ecpmCur, including one restored by loadSDKParams, is
            // kept, and the SDK's reward-video eCPM is not read again. The SDK value is scaled by
            // 100 and truncated like the fetched parameters.
            if (ecpmCur <= 0) {
                ecpmCur = (long) (SdkManager.getRewardVideoEcpm() * 100);
                Log.d(TAG, "QM getSDKParams => getRewardVideoEcpm : " + ecpmCur);
            }
            if (ecpm1 > 0 && ecpm2 > 0 && ecpmCur > 0) {
                saveSDKParams();
                JSONObject object = new JSONObject();
                object.put("ecpm_1", ecpm1);
                object.put("ecpm_2", ecpm2);
                object.put("ecpm_cur", ecpmCur);
                String result = object.toString();
                Log.d(TAG, "QM getSDKParams Result => " + result);
                if (App.IS_DEBUG_MODE) {
                    App.showToast("预估 ECPM: " + ecpmCur, true);
                }
                return result;
            }
        } catch (Exception e) {
            Log.e(TAG, "QM getSDKParams Error => " + e, e);
        }
        Log.w(TAG, "QM getSDKParams Fail.");
        return "";
    }
    //endregion
}
