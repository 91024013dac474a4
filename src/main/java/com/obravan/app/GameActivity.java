/*
 * Hosts the game in a single WebView and connects the page with native code. It registers BaseGame
 * for JavaScript, forwards lifecycle and permission results to the account provider and the
 * permission helpers, and calls back into the page by evaluating script. The static sInstance is
 * set in onCreate and read by every static helper, so startValidate, loginCallback and
 * callGameFunction need an activity that has already been created. When a permission request is
 * made, page loading waits for it to end.
 */
package com.obravan.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import com.obravan.config.ConfigManager;
import com.obravan.permission.PermissionHelper;
import com.obravan.permission.lib.XXPermissions;

import org.json.JSONObject;

public class GameActivity extends Activity {
    /**
     * The most recently created instance. Nothing here ever clears it.
     */
    private static GameActivity sInstance;

    private WebView mWebView;

    public static GameActivity getInstance() {
        return sInstance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sInstance = this;
        mWebView = new WebView(this);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Registered before the first loadUrl, so the page sees BaseGame from its first script.
        mWebView.addJavascriptInterface(new BaseGame(), "BaseGame");
        setContentView(mWebView);
        // The provider gets the activity before the page is loaded.
        GameApplication.getInstance().getAccountProvider().onActivityCreate(this, savedInstanceState);
        if (PermissionHelper.needRequestPermission(this) && PermissionHelper.autoRequestNecessaryPermission()) {
            // The game page loads when the request ends, granted or denied.
            PermissionHelper.requestNecessaryPermissionsWithDescDialog(this, permissions -> loadGame(), permissions -> loadGame());
        } else {
            loadGame();
        }
    }

    private void loadGame() {
        mWebView.loadUrl(ConfigManager.getConfig().optString("GAME_URL"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        GameApplication.getInstance().getAccountProvider().onActivityResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        GameApplication.getInstance().getAccountProvider().onActivityPause(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result goes to PermissionHelper, whatever its request code.
        PermissionHelper.onActivityResult(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every permission result reaches XXPermissions, which ignores results without its own
        // request code.
        XXPermissions.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    public static void startValidate() {
        GameActivity activity = sInstance;
        // doValidate runs on the UI thread, whichever thread startValidate was called from.
        activity.runOnUiThread(() -> GameApplication.getInstance().getAccountProvider().doValidate(activity));
    }

    public static void loginCallback(int code) {
        callGameFunction("loginCallback", code);
    }

    public static void callGameFunction(String name, String arg, int delayMs) {
        // JSONObject.quote turns arg into a JS string literal, so quotes or newlines in it can't
        // break the script. For example, loginCallback with {"a":1} gives
        // loginCallback("{\"a\":1}").
        evaluate(name + "(" + JSONObject.quote(arg) + ")", delayMs);
    }

    public static void callGameFunction(String name, String arg) {
        callGameFunction(name, arg, 0);
    }

    public static void callGameFunction(String name, int arg) {
        // An int is written as is, for example loginCallback(2).
        evaluate(name + "(" + arg + ")", 0);
    }

    private static void evaluate(String script, int delayMs) {
        GameActivity activity = sInstance;
        // evaluateJavascript must run on the main thread, hence the post. The activity is captured
        // now, so an instance created during the delay is not used.
        new Handler(Looper.getMainLooper()).postDelayed(() -> activity.mWebView.evaluateJavascript(script, null), delayMs);
    }
}
