/* Stand-in for a callback of the QM SDK (com.qmwan.merge), which is not served; see SdkManager. */
package com.qmwan.merge;

public interface RateControlCallback {
    void onSuccess(String feedBack);

    void onFail(int code, String msg);
}
