/* Stand-in for a callback of the QM SDK (com.qmwan.merge), which is not served; see SdkManager. */
package com.qmwan.merge;

public interface TixianHistoryCallback {
    void onSuccess(String result);

    void onFail(String error);
}
