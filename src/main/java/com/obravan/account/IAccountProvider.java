/*
 * Declares what the app asks of an account channel. GameApplication and GameActivity call the
 * lifecycle hooks in step with Android, and BaseGame forwards the login, bind and report jobs from
 * the game's JavaScript.
 */
package com.obravan.account;

import android.os.Bundle;

import com.obravan.app.GameActivity;
import com.obravan.app.GameApplication;

import org.json.JSONObject;

/**
 * An account channel: the calls the app makes into it.
 */
public interface IAccountProvider {
    int getId();

    void onApplicationCreate(GameApplication application);

    void onActivityCreate(GameActivity activity, Bundle savedInstanceState);

    void onActivityResume(GameActivity activity);

    void onActivityPause(GameActivity activity);

    void doValidate(GameActivity activity);

    /**
     * The game's arguments arrive here unchanged from BaseGame.login.
     */
    void startLogin(GameActivity activity, String memberId, String userName, String password, int tryFree);

    String queryUserBindStatus(GameActivity activity, String accountInfo);

    int launchUserBind(GameActivity activity, String bindType, String accountInfo);

    /**
     * BaseGame.getSDKAccountInfo calls toJSONString on the result without a null check, so this
     * must not return null.
     */
    AccountInfo getSDKAccountInfo();

    int reportEvent(GameActivity activity, int event, int delaySeconds, JSONObject eventInfo);
}
