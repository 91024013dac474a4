/*
 * Builds request parameter maps for account validation and for payment orders, and hands each to
 * an ApiAsyncTask run through App.execute, tagged with an integer action code. validate puts
 * together credentials, version data, the third-party login values chosen by the provider id,
 * device identity, optional location and a UUID. getOrder and getAliPayOrder start from
 * generateDefaultParams, which holds device identity and an access token under "at", and then add
 * order fields. The only mutable state is the static game version written by setGameVersion and
 * read by validate. Some key constants share one wire string, so writing either one fills the same
 * map entry.
 */
package com.obravan.net;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Log;

import com.obravan.account.AccountConstants;
import com.obravan.account.IAccountProvider;
import com.obravan.app.App;
import com.obravan.sdk.common.net.ApiRequestListener;
import com.obravan.sdk.common.utils.BaseUtils;
import com.obravan.sdk.common.utils.GEOInfo;
import com.obravan.sdk.common.utils.GEOUtils;
import com.obravan.sdk.common.utils.PrefUtil;
import com.obravan.sdk.common.utils.StrUtils;
import com.obravan.sdk.common.utils.UUIDUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Only static members, so callers never create an instance; every request method builds a fresh
 * map and keeps nothing after handing it off.
 */
public class Api {

    /**
     * ACTION_VALIDATE is used only by validate; the order actions come from getOrder's paymentId
     * mapping or are fixed in getAliPayOrder.
     */
    public static final int ACTION_VALIDATE           = 0;

    /**
     * Action codes are consecutive offsets from ACTION_VALIDATE, so inserting or reordering
     * entries changes the codes that are actually sent.
     */
    public static final int ACTION_GET_MMY_ORDER      = ACTION_VALIDATE + 1;
    public static final int ACTION_GET_OPPO_ORDER     = ACTION_VALIDATE + 2;
    public static final int ACTION_GET_SKY_ORDER      = ACTION_VALIDATE + 3;
    public static final int ACTION_GET_POP_ORDER      = ACTION_VALIDATE + 4;
    public static final int ACTION_GET_PADA_ORDER     = ACTION_VALIDATE + 5;
    public static final int ACTION_GET_ELU_ORDER      = ACTION_VALIDATE + 6;
    public static final int ACTION_GET_LS_ORDER       = ACTION_VALIDATE + 7;
    public static final int ACTION_GET_MM_ORDER       = ACTION_VALIDATE + 8;
    public static final int ACTION_GET_WIYUN_ORDER    = ACTION_VALIDATE + 9;
    public static final int ACTION_GET_DDYDJD_ORDER   = ACTION_VALIDATE + 10;
    public static final int ACTION_GET_DDMM_ORDER     = ACTION_VALIDATE + 11;
    public static final int ACTION_GET_DDDXAYX_ORDER  = ACTION_VALIDATE + 12;
    public static final int ACTION_GET_ALIPAY_ORDER   = ACTION_VALIDATE + 13;           //支付宝支付
    public static final int ACTION_GET_UPAY_ORDER     = ACTION_VALIDATE + 14;
    /**
     * getOrder falls back to this action for any paymentId it does not map explicitly.
     */
    public static final int ACTION_GET_AIWANQQ_ORDER  = ACTION_VALIDATE + 15;
    public static final int ACTION_GET_CARRIER_ORDER  = ACTION_VALIDATE + 16;           //运营商支付
    public static final int ACTION_GET_360_ORDER      = ACTION_VALIDATE + 17;           //三六零支付
    public static final int ACTION_GET_TUYOO_ORDER    = ACTION_VALIDATE + 18;           //途游支付
    public static final int ACTION_GET_SOHU_ORDER     = ACTION_VALIDATE + 19;           //搜狐支付
    public static final int ACTION_GET_JINLI_ORDER    = ACTION_VALIDATE + 20;           //金立支付
    public static final int ACTION_GET_BAIDU_ORDER    = ACTION_VALIDATE + 21;           //百度支付
    public static final int ACTION_GET_VIVO_ORDER     = ACTION_VALIDATE + 22;           //VIVO支付
    public static final int ACTION_GET_NUBIA_ORDER    = ACTION_VALIDATE + 23;           //nubia支付
    public static final int ACTION_GET_QQ_ORDER       = ACTION_VALIDATE + 24;           //QQ支付
    public static final int ACTION_GET_IPAYNOW_ORDER  = ACTION_VALIDATE + 25;           //iPayNow支付
    public static final int ACTION_GET_UC_ORDER       = ACTION_VALIDATE + 26;           //UC支付
    public static final int ACTION_GET_VIVO_ORDER_V2  = ACTION_VALIDATE + 27;           //vivo支付-v2
    public static final int ACTION_GET_TTVOICE_ORDER  = ACTION_VALIDATE + 28;           //天天语音支付
    public static final int ACTION_GET_MM_ORDER_V2    = ACTION_VALIDATE + 29;           //mm支付-v2

    public static final String TIMESTAMP = "t_at";
    /**
     * Holds the third-party timestamp for AC_KUGOU, AC_IQY and the four-value AC_HUAWEI layout.
     */
    static final String TIME_STAMP = "t_ts"; //时间戳
    /**
     * validate sends the product id under "pid", while the payment maps from generateDefaultParams
     * send the same BaseUtils.getCPID value under "cpid".
     */
    static final String CPID = "pid";
    static final String CPID_PAY = "cpid";
    /**
     * The location keys are only written when the latest GEOInfo exists and its type is positive,
     * and each field is then filtered on its own.
     */
    private static final String LOCATION_TYPE = "l_t"; //定位类型
    private static final String LOCATION_CITYCODE = "l_cc"; //城市代码
    private static final String LOCATION_LATITUDE = "l_la"; //纬度
    private static final String LOCATION_LONGITUDE = "l_lo"; //经度
    private static final String LOCATION_CITY = "l_cn"; //城市名称
    private static final String LOCATION_PROVINCE = "l_pn"; //省名
    private static final String LOCATION_ADDRESS = "l_addr"; //地址
    public static final String IP = "ip";

    /**
     * 支付信息
     */
    public static final String ORDER_ID  = "oid"; //订单ID
    /**
     * PAYMENT_ID ("pi") carries the pId argument of getOrder, which differs from the paymentId int
     * that only selects the action code.
     */
    public static final String PAYMENT_ID = "pi";
    public static final String PAYMENT_NAME = "pn"; //充值类型-充值渠道名
    /**
     * MONEY and PAY_MONEY are the same key "p", so whichever of them a method uses fills the same
     * entry.
     */
    public static final String MONEY = "p"; //充值金额
    public static final String PAY_MONEY = "p"; //充值金额
    /**
     * PAY_NAME and PAYMENT_NAME are both "pn"; getOrder uses one and getAliPayOrder the other for
     * the same field.
     */
    public static final String PAY_NAME = "pn";

    public static final String PAY_DESC = "pd";
    public static final String SIGN = "s";
    public static final String OS = "os";
    public static final String OSV = "osv";  //Android系统版本

    /**
     * USER_NAME, USER_PASSWORD and UID are written by validate as given, including null values.
     */
    static final String USER_NAME = "t_u";      //用户名
    static final String USER_PASSWORD = "t_p";      //密码
    static final String UID = "t_uid";      //游戏账号ID
    static final String SDK_VERSION = "t_version";      //SDK版本号
    static final String CLIENT_VERSION = "v_c"; //游戏客户端版本号

    static final String TEST_MODE = "testmode";
    static final String THIRD_UID = "t_tuid"; //第三方平台用户id
    static final String THIRD_CHANNEL = "t_ch";  //第三方登录渠道号

    static final String AUTH_CODE = "t_code"; //授权码

    /**
     * Receives String.valueOf(validateMode), so for example mode 3 is sent as "3".
     */
    static final String VALIDATE_MODE = "t_m"; //验证方式
    static final String MOBILE_BRAND = "mb";//品牌信息，例如：nubia
    static final String MOBILE_MODELS = "mm";//型号信息
    /**
     * Holds the resolved provider id, or AC_DEFAULT in guest mode; it is stored as an Integer, not
     * as text.
     */
    static final String TYPE = "t_from"; //渠道来源

    static final String DID = "did";
    public static final String CLIENT_ID = "cid";// 应用key
    static final String GAME_VERSION = "v_g"; //游戏版本号
    static final String OTA_VERSION = "v_o";  //ota版本号
    static final String APPID = "t_appId";
    /**
     * validate always writes 0 here, whatever the mode.
     */
    static final String RENAME = "re"; //0为注册1为登录
    static final String UUID = "uuid";
    /**
     * Payment requests carry the token under "at", while validate uses ACCESS_TOKEN ("t_token")
     * and AC_OPPO uses OPPO_TOKEN.
     */
    static final String PAY_ACCESS_TOKEN = "at";
    static final String OPPO_TOKEN = "access_token";
    static final String OPPO_TOKEN_SECRET = "token_secret";
    static final String ACCESS_TOKEN = "t_token";
    /**
     * Used only for the debug log in the AC_360 branch.
     */
    private static final String TAG = "ENJOY_GAME";
    /**
     * Starts at 0 until setGameVersion is called; validate treats any value of 0 or less as unset.
     */
    private static int _GAMEVERSION;

    /**
     * 设置游戏版本
     *
     * @param version
     */
    public static void setGameVersion(int version) {
        // The value is read at each later validate call, so it has to be set before validate to
        // affect the request; a value of 0 or less makes validate send the client version code
        // instead.
        _GAMEVERSION = version;
    }

    /**
     * 用户验证:包括注册和登陆
     *
     * @param context
     * @param provider     具体app提供
     * @param listener     请求额回调监听
     * @param uName        用户名
     * @param uId          游戏账号ID
     * @param passWord     密码
     * @param appId        APPID
     * @param validateMode 验证方式，为999时渠道来源固定为999，否则取provider的id
     * @param thirdParams  第三方登录相关参数，可能为一个或多个，视具体情况而定
     */
    public static void validate(Context context, IAccountProvider provider, ApiRequestListener listener, String uName, String uId, String passWord, String appId, int validateMode, String... thirdParams) {

        // Values are mixed Object types: most are Strings, while TYPE and RENAME are Integers.
        final Map<String, Object> params = new HashMap<>();
        params.put(USER_NAME, uName);
        params.put(UID, uId);
        params.put(USER_PASSWORD, passWord);
        params.put(APPID, appId);
        // The mode is sent as text. VM_GUEST also fixes the channel source to AC_DEFAULT.
        params.put(VALIDATE_MODE, String.valueOf(validateMode));
        // The installed version code is read once and reused both as the client version and as the
        // fallback game version.
        String clientVersion = String.valueOf(BaseUtils.getVersionCode(context));
        // Example: after setGameVersion(12) with version code 305, "v_g" is "12" and "v_c" is
        // "305"; if setGameVersion was never called, both are "305".
        int gameVersion = _GAMEVERSION;
        //游戏版本号
        params.put(GAME_VERSION, gameVersion > 0 ? String.valueOf(gameVersion) : clientVersion);
        //客户端版本号
        params.put(CLIENT_VERSION, clientVersion);
        //OTA版本号
        params.put(OTA_VERSION, String.valueOf(BaseUtils.getOTAVersion(context)));
        //语言
        params.put("lang", Resources.getSystem().getConfiguration().locale.getLanguage());
        // When validateMode is VM_GUEST, provider.getId() is never called, so provider may be null only
        // in that mode. Any other mode needs a non-null provider.
        int type = validateMode != AccountConstants.VM_GUEST ? provider.getId() : AccountConstants.AC_DEFAULT;

        // The thirdParams indexes are not checked against the array length. Passing fewer values
        // than a case reads throws ArrayIndexOutOfBoundsException. A type with no case, including
        // AC_DEFAULT, adds no third-party keys.
        switch (type) {
            // Order is uid, token, platform; for example {"u1","tk","qq"} gives t_tuid=u1,
            // t_token=tk, pf=qq.
            case AccountConstants.AC_TENCENT:
                params.put(THIRD_UID, thirdParams[0]);
                params.put(ACCESS_TOKEN, thirdParams[1]);
                params.put("pf", thirdParams[2]);
                break;
            // These providers all pass the token first and the uid second, the reverse of
            // AC_OHAYOO and AC_YYB.
            case AccountConstants.AC_XIAOMI:
            case AccountConstants.AC_BAIDU:
            case AccountConstants.AC_4399:
            case AccountConstants.AC_MEIZU:
            case AccountConstants.AC_PYW:
            case AccountConstants.AC_BSJ:
            case AccountConstants.AC_DATU:
            case AccountConstants.AC_NUBIA:
            case AccountConstants.AC_AYX:
            case AccountConstants.AC_TCL:
            case AccountConstants.AC_RYQPS:
            case AccountConstants.AC_HISENSE:
            case AccountConstants.AC_TTVOICE:
            case AccountConstants.AC_PLD:
            case AccountConstants.AC_57K:
            case AccountConstants.AC_IFENG:
            case AccountConstants.AC_JUGONGHUI:
            case AccountConstants.AC_MEITU:
            case AccountConstants.AC_DWK:
            case AccountConstants.AC_DUOYOU:
            case AccountConstants.AC_VGAME: {
                params.put(ACCESS_TOKEN, thirdParams[0]);
                params.put(THIRD_UID, thirdParams[1]);
                break;
            }
            // Same as the shared token and uid layout, plus a third value sent as "pkn".
            case AccountConstants.AC_MIU8: {
                params.put(ACCESS_TOKEN, thirdParams[0]);
                params.put(THIRD_UID, thirdParams[1]);
                params.put("pkn", thirdParams[2]);
                break;
            }
            // Sends no THIRD_UID; only the token and an SDK version string are read.
            case AccountConstants.AC_360: {
                Log.d(TAG, "Start 360 User Validation");
                params.put(ACCESS_TOKEN, thirdParams[0]);
                // This key is the literal string "SDK_VERSION", not the SDK_VERSION constant
                // ("t_version") that AC_OPPO uses.
                params.put("SDK_VERSION", thirdParams[1]);
                break;
            }
            // The third value is the channel under "KY_CHANNEL"; AC_QUICK below uses "QCHANNEL" in
            // the same position.
            case AccountConstants.AC_KUAIYA: {
                params.put(ACCESS_TOKEN, thirdParams[0]);
                params.put(THIRD_UID, thirdParams[1]);
                params.put("KY_CHANNEL", thirdParams[2]);
                break;
            }
            case AccountConstants.AC_QUICK: {
                params.put(ACCESS_TOKEN, thirdParams[0]);
                params.put(THIRD_UID, thirdParams[1]);
                params.put("QCHANNEL", thirdParams[2]);
                break;
            }
            // Sends no token: the uid comes first, then the account string and its signature.
            case AccountConstants.AC_HTC: {
                params.put(THIRD_UID, thirdParams[0]);
                params.put("htc_account", thirdParams[1]);
                params.put("htc_account_sign", thirdParams[2]);
                break;
            }
            // Takes token, device id and request URL, and sends no THIRD_UID.
            case AccountConstants.AC_ANZHI: {
                params.put(ACCESS_TOKEN, thirdParams[0]);
                params.put("device_id", thirdParams[1]);
                params.put("request_url", thirdParams[2]);
                break;
            }
            // The third value goes out as "t_lts" next to the token and uid.
            case AccountConstants.AC_VANPLAY: {
                params.put(ACCESS_TOKEN, thirdParams[0]);
                params.put(THIRD_UID, thirdParams[1]);
                params.put("t_lts", thirdParams[2]);
                break;
            }

            // All three values are read, but TEST_MODE is added only when the third one is exactly
            // "1"; "0", "true" or null leave the key out.
            case AccountConstants.AC_META: {
                params.put(ACCESS_TOKEN, thirdParams[0]);
                params.put(THIRD_UID, thirdParams[1]);
                if ("1".equals(thirdParams[2]))
                    params.put(TEST_MODE, "1");
                break;
            }

            // Needs six values; indexes 2 to 5 map to user name, extra data, platform and
            // sub-platform.
            case AccountConstants.AC_PPTV: {
                params.put(ACCESS_TOKEN, thirdParams[0]);
                params.put(THIRD_UID, thirdParams[1]);
                params.put("pp_uname", thirdParams[2]);
                params.put("pp_ext", thirdParams[3]);
                params.put("pp_plat", thirdParams[4]);
                params.put("pp_subplat", thirdParams[5]);
                break;
            }

            // Needs four values: token, uid, then "t_cuid" and "t_cid".
            case AccountConstants.AC_ANQU: {
                params.put(ACCESS_TOKEN, thirdParams[0]);
                params.put(THIRD_UID, thirdParams[1]);
                params.put("t_cuid", thirdParams[2]);
                params.put("t_cid", thirdParams[3]);
                break;
            }
            case AccountConstants.AC_KUGOU: {
                params.put(ACCESS_TOKEN, thirdParams[0]);
                params.put(THIRD_UID, thirdParams[1]);
                // AC_KUGOU and AC_IQY send their timestamp under "t_ts", not under TIMESTAMP ("t_at").
                params.put(TIME_STAMP, thirdParams[2]);
                break;
            }
            // Sends its credentials under "access_token" and "token_secret" rather than
            // ACCESS_TOKEN, with the SDK version under "t_version".
            case AccountConstants.AC_OPPO: {
                params.put(OPPO_TOKEN, thirdParams[0]);
                params.put(OPPO_TOKEN_SECRET, thirdParams[1]);
                params.put(SDK_VERSION, thirdParams[2]);
                break;
            }
            // These providers send only the token; extra array values are ignored.
            case AccountConstants.AC_MMY:
            case AccountConstants.AC_LENOVO:
            case AccountConstants.AC_TY:
            case AccountConstants.AC_UC:
            case AccountConstants.AC_LIAOBEI: {
                params.put(ACCESS_TOKEN, thirdParams[0]);
                break;
            }

            case AccountConstants.AC_HUAWEI: {
                // AC_HUAWEI is chosen by argument count: 4 values and 6 values get their own
                // layouts. Any other count sends only thirdParams[0] as the token, so an empty
                // array throws.
                if (thirdParams.length == 4) {
                    // Example four-value call {"u9","1700","sig","2"} sends t_tuid=u9, t_ts=1700,
                    // game_auth_sign=sig, vmode=2, with no token.
                    params.put(THIRD_UID, thirdParams[0]);
                    params.put(TIME_STAMP, thirdParams[1]);
                    params.put("game_auth_sign", thirdParams[2]);
                    params.put("vmode", thirdParams[3]);
                } else if(thirdParams.length == 6){
                    params.put(THIRD_UID, thirdParams[0]);
                    params.put("t_openid", thirdParams[1]);
                    params.put("t_unionid", thirdParams[2]);
                    params.put(ACCESS_TOKEN, thirdParams[3]);
                    params.put("t_dname", thirdParams[4]);
                    params.put("hms_ver", thirdParams[5]);
                } else {
                    params.put(ACCESS_TOKEN, thirdParams[0]);
                }
                break;
            }
            // These providers send only an authorization code under "t_code", with no token or
            // uid.
            case AccountConstants.AC_COOLPAD:
            case AccountConstants.AC_XUNLEI: {
                params.put(AUTH_CODE, thirdParams[0]);
                break;
            }
            case AccountConstants.AC_MGTV: {
                params.put(AUTH_CODE, thirdParams[0]);
                params.put(THIRD_UID, thirdParams[1]);
                break;
            }
            // The second value is sent as "t_mode", next to the authorization code.
            case AccountConstants.AC_RTIGER: {
                params.put(AUTH_CODE, thirdParams[0]);
                params.put("t_mode", thirdParams[1]);
                break;
            }
            // The platform comes before the token here; no uid is sent.
            case AccountConstants.AC_QTT: {
                params.put("t_platform", thirdParams[0]);
                params.put(ACCESS_TOKEN, thirdParams[1]);
                break;
            }

            // These providers send only the third-party uid.
            case AccountConstants.AC_SW:
            case AccountConstants.AC_KUAIPAN:
            case AccountConstants.AC_HALUO:
            case AccountConstants.AC_SAMSUNG:
            case AccountConstants.AC_QM: {
                params.put(THIRD_UID, thirdParams[0]);
                break;
            }

            // Needs seven values, indexes 0 to 6, and none of them goes under ACCESS_TOKEN or
            // THIRD_UID.
            case AccountConstants.AC_UMENG: {
                params.put("t_up", thirdParams[0]);
                params.put("t_openid", thirdParams[1]);
                params.put("t_unionid", thirdParams[2]);
                params.put("t_media", thirdParams[3]);
                params.put("t_nick", thirdParams[4]);
                params.put("t_gender", thirdParams[5]);
                params.put("t_icon", thirdParams[6]);
                break;
            }

            // Uid first, then token.
            case AccountConstants.AC_OHAYOO:
            case AccountConstants.AC_YYB: {
                params.put(THIRD_UID, thirdParams[0]);
                params.put(ACCESS_TOKEN, thirdParams[1]);
                break;
            }
            // Like AC_YYB, with a third value sent as the third-party user name.
            case AccountConstants.AC_NAWA: {
                params.put(THIRD_UID, thirdParams[0]);
                params.put(ACCESS_TOKEN, thirdParams[1]);
                params.put("t_tuname", thirdParams[2]);
                break;
            }
            // Sends no token; identity rests on uid, timestamp and signature.
            case AccountConstants.AC_IQY: {
                params.put(THIRD_UID, thirdParams[0]);
                params.put(TIME_STAMP, thirdParams[1]);
                params.put("t_sign", thirdParams[2]);
                break;
            }
            // The third value is optional: with two values, or an empty or null third value,
            // THIRD_CHANNEL is left out.
            case AccountConstants.AC_VIVO: {
                params.put(ACCESS_TOKEN, thirdParams[0]);
                params.put(THIRD_UID, thirdParams[1]);
                if (thirdParams.length > 2 && !TextUtils.isEmpty(thirdParams[2]))
                    params.put(THIRD_CHANNEL, thirdParams[2]);
                break;
            }
        }

        //渠道来源
        params.put(TYPE, type);
        //是否为注册或登录 0为注册，1为登录
        params.put(RENAME, 0);
        //cpid：产品id
        params.put(CPID, BaseUtils.getCPID(context));
        //did：设备id
        params.put(DID, BaseUtils.getDid(context));
        //应用key
        params.put(CLIENT_ID, BaseUtils.getAppKey(context));
        //品牌信息，例如：nubia
        params.put(MOBILE_BRAND, BaseUtils.getBrand());
        //型号信息
        params.put(MOBILE_MODELS, BaseUtils.getModel());
        //其他定位相关信息
        GEOInfo geoInfo = GEOUtils.getLatestLocation(context);
        // A null GEOInfo or a type of 0 or less skips every location key, so the request then
        // carries no location data.
        if (geoInfo != null && geoInfo.getGEOType() > 0) {
            params.put(LOCATION_TYPE, String.valueOf(geoInfo.getGEOType()));
            // A city code of 0 or less is treated as absent.
            if (geoInfo.getCityCode() > 0) {
                params.put(LOCATION_CITYCODE, String.valueOf(geoInfo.getCityCode()));
            }
            // Only strictly positive latitude and longitude values are sent; 0 or negative values
            // are left out.
            if (geoInfo.getLatitude() > 0D) {
                params.put(LOCATION_LATITUDE, String.valueOf(geoInfo.getLatitude()));
            }
            if (geoInfo.getLongitude() > 0D) {
                params.put(LOCATION_LONGITUDE, String.valueOf(geoInfo.getLongitude()));
            }
            // TextUtils.isEmpty is true for null and for "", so neither writes a key.
            if (!TextUtils.isEmpty(geoInfo.getCityName())) {
                params.put(LOCATION_CITY, geoInfo.getCityName());
            }
            if (!TextUtils.isEmpty(geoInfo.getProvinceName())) {
                params.put(LOCATION_PROVINCE, geoInfo.getProvinceName());
            }
            if (!TextUtils.isEmpty(geoInfo.getAddress())) {
                params.put(LOCATION_ADDRESS, geoInfo.getAddress());
            }
        }
        //Android
        params.put(OS, "a");
        //系统版本
        params.put(OSV, String.valueOf(BaseUtils.getOsVersion()));
        // The UUID is added only when StrUtils reports it as non-empty; otherwise the key is
        // absent.
        String uuid = UUIDUtils.getUUID();
        if (StrUtils.isNotEmpty(uuid)) {
            params.put(UUID, uuid);
        }
        // The listener and the finished map go to the task together; validate returns nothing and
        // reports results only through that listener.
        App.execute(new ApiAsyncTask(context, ACTION_VALIDATE, listener, params));
    }


    /**
     * 获取订单
     *
     * @param context
     * @param paymentId   支付类型
     * @param listener    请求额回调监听
     * @param oId         订单ID
     * @param pId         支付ID
     * @param paymentName 充值类型
     * @param money       充值金额
     * @param otherParams 其他参数
     */
    public static void getOrder(Context context, int paymentId, ApiRequestListener listener, String oId, String pId, String paymentName, double money, HashMap<String, String> otherParams) {
        // The token comes from the stored preference, not from an argument, unlike getAliPayOrder.
        HashMap<String, Object> params = generateDefaultParams(context, PrefUtil.getAccessToken(context));

        params.put(ORDER_ID, oId);
        params.put(PAYMENT_ID, pId);
        params.put(PAYMENT_NAME, paymentName);
        // The amount is stored as a boxed Double, not as a String.
        params.put(PAY_MONEY, money);
        int action;
        // paymentId only chooses the action code and is not itself put in the map; for example 74
        // gives ACTION_GET_VIVO_ORDER (22), 58 or 60 give ACTION_GET_IPAYNOW_ORDER (25), and 13
        // falls through to ACTION_GET_AIWANQQ_ORDER (15).
        if (paymentId == 80)
            action = ACTION_GET_QQ_ORDER;
        else if (paymentId == 35)
            action = ACTION_GET_JINLI_ORDER;
        else if (paymentId == 74)
            action = ACTION_GET_VIVO_ORDER;
        else if (paymentId == 75)
            action = ACTION_GET_NUBIA_ORDER;
        else if (paymentId == 60 || paymentId == 58)
            action = ACTION_GET_IPAYNOW_ORDER;
        else if (paymentId == 61)
            action = ACTION_GET_UC_ORDER;
        else if (paymentId == 111)
            action = ACTION_GET_TTVOICE_ORDER;
        else
            action = ACTION_GET_AIWANQQ_ORDER;

        // Extra entries are copied last, so a key such as "oid" or "at" in otherParams replaces
        // the value set above; a null map adds nothing.
        if (otherParams != null) {
            for (Map.Entry<String, String> entry : otherParams.entrySet()) {
                params.put(entry.getKey(), entry.getValue());
            }
        }

        // The action chosen above travels with the map, so the same key set can go to different
        // order actions.
        App.execute(new ApiAsyncTask(context, action, listener, params));
    }


    /**
     * Builds an Alipay order request from an explicit access token and always uses
     * ACTION_GET_ALIPAY_ORDER, whatever the payment kind.
     */
    public static void getAliPayOrder(Context context, String appId,
                                      String accessToken, ApiRequestListener listener,
                                      String orderId, double money, String payName, String payDesc, String payId) {
        HashMap<String, Object> params = generateDefaultParams(context, accessToken);
        // A non-empty payId replaces the "cpid" value from generateDefaultParams; a null or empty
        // payId keeps BaseUtils.getCPID.
        if (!TextUtils.isEmpty(payId))
            params.put(CPID_PAY, payId);
        params.put(ORDER_ID, orderId);
        // The amount goes under "p" and the name under "pn", the same keys getOrder fills through
        // PAY_MONEY and PAYMENT_NAME.
        params.put(MONEY, money);
        params.put(PAY_NAME, payName);
        params.put(PAY_DESC, payDesc);
        // The app id is sent under "t_appId", the same key validate uses.
        params.put(APPID, appId);

        App.execute(new ApiAsyncTask(context, ACTION_GET_ALIPAY_ORDER, listener, params));
    }

    /**
     * Gives every payment request the same base: product id, device id, app key, brand, model, OS
     * marker and system version, plus the given token.
     */
    private static HashMap<String, Object> generateDefaultParams(Context context, String accessToken) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        // The product id goes under "cpid" here, so callers that put CPID_PAY later replace it.
        params.put(CPID_PAY, BaseUtils.getCPID(context));
        params.put(DID, BaseUtils.getDid(context));
        params.put(CLIENT_ID, BaseUtils.getAppKey(context));
        params.put(MOBILE_BRAND, BaseUtils.getBrand());
        params.put(MOBILE_MODELS, BaseUtils.getModel());

        //Android
        params.put(OS, "a");
        //系统版本
        params.put(OSV, String.valueOf(BaseUtils.getOsVersion()));
        // The token is stored as given; a null token still creates the "at" key with a null value.
        params.put(PAY_ACCESS_TOKEN, accessToken);
        return params;
    }
}
