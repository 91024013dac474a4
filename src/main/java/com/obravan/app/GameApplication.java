/*
 * Process entry point. It sets the debug flag from the app's debuggable flag, counts the launch,
 * then creates the one account provider and hands it the application. sInstance is set first
 * because ConfigManager, App.showToast and BaseGame all reach the application through getInstance.
 */
package com.obravan.app;

import android.app.Application;
import android.content.pm.ApplicationInfo;

import com.obravan.account.IAccountProvider;
import com.obravan.account.provider.QMAccountProvider;
import com.obravan.sdk.common.utils.BaseUtils;

public class GameApplication extends Application {
    private static GameApplication sInstance;

    private IAccountProvider mAccountProvider;

    public static GameApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        App.IS_DEBUG_MODE = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        BaseUtils.countLaunch(this);
        // The channel is fixed here, and every later getAccountProvider call returns this same
        // object.
        mAccountProvider = new QMAccountProvider();
        mAccountProvider.onApplicationCreate(this);
    }

    public IAccountProvider getAccountProvider() {
        return mAccountProvider;
    }
}
