/*
 * Runs the whole app once under Robolectric and prints what the game page receives after each
 * bridge call. It starts GameActivity, accepts the permission dialog and grants every requested
 * permission so the page loads. It then drives the BaseGame JavaScript interface through login,
 * bind, ad coefficient, params, withdrawal, history and event calls. Finally it waits for the
 * server to hold at least three reports and prints every API request and report the server
 * recorded.
 */
package com.obravan;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.obravan.app.BaseGame;
import com.obravan.app.GameActivity;
import com.obravan.app.GameApplication;
import com.qmwan.merge.SdkManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Objects;

/**
 * Starts the app under Robolectric as Android starts it (GameApplication and GameActivity from the
 * manifest), with the stand-ins and the stand-in server, plays the game's side through the bridge and
 * prints what the game receives: mvn -q test -Dtest=Start
 */
public class Start extends GameTest {

    /**
     * Runs a bridge call and waits until the last evaluated script differs from the one before, so
     * the printed reply belongs to this call. A call whose reply matched the previous script
     * exactly would run into waitFor's 5-second limit.
     */
    private static void call(String what, Runnable call) throws Exception {
        String before = gameReceived();
        call.run();
        waitFor(() -> !Objects.equals(before, gameReceived()));
        System.out.println(what + "\n    game <- " + gameReceived());
    }

    @Test
    public void run() throws Exception {
        GameActivity activity = startGame();
        System.out.println("started " + GameApplication.getInstance().getClass().getName() + " and "
                + activity.getClass().getName() + " from the manifest");
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("permission dialog: " + shadowOf((AlertDialog) dialog).getMessage());
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the click, so the permission request has been issued before it
        // is read back.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Answers every requested permission with GRANTED, in the order they were asked, which
        // lets the activity go on to load the game page.
        int[] granted = new int[request.requestedPermissions.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        System.out.println("all permissions granted; game page loaded: " + shadowOf(webView()).getLastLoadedUrl());

        BaseGame game = (BaseGame) shadowOf(webView()).getJavascriptInterface("BaseGame");
        call("login()", () -> game.login("0", "", "", 0));
        System.out.println("getSDKAccountInfo() = " + game.getSDKAccountInfo());
        System.out.println("queryUserBindStatus() = " + game.queryUserBindStatus(""));
        call("launchUserBind(weixin)", () -> game.launchUserBind("weixin", ""));
        System.out.println("queryUserBindStatus() = " + game.queryUserBindStatus(""));
        System.out.println("getAdCoefficient({type:1,ecpm:6000}) = " + game.getAdCoefficient("{\"type\":1,\"ecpm\":6000}"));
        // The params come from the server asynchronously, so the run waits until the bridge
        // returns a non-empty string before printing them.
        waitFor(() -> !game.getSDKParams("").isEmpty());
        System.out.println("getSDKParams() = " + game.getSDKParams(""));
        call("qmWithdraw(w-1), refused: the stand-in pays nothing", () -> game.qmWithdraw("{\"key\":\"w-1\"}"));
        // Sets the static SdkManager switch so that the next withdrawal is paid. It stays set for
        // the rest of this run.
        SdkManager.withdrawalAllowed = true;
        call("qmWithdraw(w-2), allowed by this run's own call", () -> game.qmWithdraw("{\"key\":\"w-2\"}"));
        call("qmGetWithdrawHistory()", game::qmGetWithdrawHistory);
        System.out.println("reportEvent(cep level_up) = " + game.reportEvent(1, 0, "{\"cep\":{\"code\":\"level_up\"}}"));

        // Reports are sent from other threads, so the run waits until at least three have been
        // recorded before printing the server's lists.
        waitFor(() -> server.reports.size() >= 3);
        System.out.println("stand-in server received:");
        server.apiRequests.forEach(fields -> System.out.println("    api " + fields));
        server.reports.forEach(report -> System.out.println("    report " + report));
    }
}
