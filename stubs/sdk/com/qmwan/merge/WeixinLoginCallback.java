/* Stand-in for a callback of the QM SDK (com.qmwan.merge), which is not served; see SdkManager. */
package com.qmwan.merge;

public interface WeixinLoginCallback {
    void onSuccess(String nickName, String headUrl, String userId);

    void onFail(int code, String msg);
}
