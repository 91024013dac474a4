/* Stand-in for a callback of the QM SDK (com.qmwan.merge), which is not served; see SdkManager. */
package com.qmwan.merge;

public interface TixianCallback {
    void onSuccess();

    void onFail(int errCode, String errMsg);
}
