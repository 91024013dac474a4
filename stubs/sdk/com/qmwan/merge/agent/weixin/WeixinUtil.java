/* Stand-in for the QM SDK's Weixin sign-in, which is not served; see SdkManager. */
package com.qmwan.merge.agent.weixin;

import android.app.Activity;
import android.text.TextUtils;

import com.qmwan.merge.SdkManager;
import com.qmwan.merge.WeixinLoginCallback;

public class WeixinUtil {

    /**
     * Signs in a Weixin user of the stand-in's own making; an empty Weixin app id fails.
     */
    public static void weixinLogin(Activity activity, String wxAppId, WeixinLoginCallback callback) {
        if (TextUtils.isEmpty(wxAppId)) {
            callback.onFail(-1, "Weixin app id is empty");
            return;
        }
        SdkManager.signInWeixin(callback);
    }
}
