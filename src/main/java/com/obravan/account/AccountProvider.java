/*
 * Base for account channels. It gives empty lifecycle callbacks, so a channel overrides only the
 * ones it needs, and lets it read the app settings. getId, validation, login, bind and event
 * reporting are left to the subclass.
 */
package com.obravan.account;

import android.os.Bundle;

import com.obravan.app.GameActivity;
import com.obravan.app.GameApplication;
import com.obravan.config.ConfigManager;

import org.json.JSONObject;

public abstract class AccountProvider implements IAccountProvider {

    @Override
    public void onApplicationCreate(GameApplication application) {
    }

    @Override
    public void onActivityCreate(GameActivity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResume(GameActivity activity) {
    }

    @Override
    public void onActivityPause(GameActivity activity) {
    }

    /**
     * Returns the same object on every call, since ConfigManager reads config.json only once.
     */
    public JSONObject getConfig() {
        return ConfigManager.getConfig();
    }
}
