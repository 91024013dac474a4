/*
 * Covers the launch permission flow and APK installation. It checks the explanation dialog, the
 * five-permission request and the reports it sends, and that later launches skip the dialog and
 * stop asking at the request limit. It also checks installApk reaching the installer through the
 * FileProvider, either directly or after a round trip to the unknown-sources settings screen.
 * Server reports are read by slicing the shared list from a count taken before each test acts.
 */
package com.obravan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import com.obravan.app.GameActivity;
import com.obravan.app.GameApplication;
import com.obravan.config.ConfigManager;
import com.obravan.permission.FileProvider;
import com.obravan.permission.PermissionDialog;
import com.obravan.permission.PermissionHelper;
import com.obravan.sdk.common.utils.BaseUtils;
import com.obravan.sdk.common.utils.Utils;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class PermissionTest extends GameTest {
    /**
     * The asset page the WebView loads once permissions are settled. Before that no URL has been
     * loaded.
     */
    private static final String GAME_URL = "file:///android_asset/index.html";

    private static final int GRANTED = PackageManager.PERMISSION_GRANTED;
    private static final int DENIED = PackageManager.PERMISSION_DENIED;

    /** The reports the server received since the given count, as "type:data". */
    private static List<String> reportsSince(int count) {
        List<String> reports = new ArrayList<>();
        for (JSONObject report : server.reports.subList(count, server.reports.size())) {
            reports.add(report.optInt("type") + ":" + report.optJSONArray("data"));
        }
        return reports;
    }

    /**
     * Replies to the latest permission request. The results must be in the order the request asked
     * and match its length.
     */
    private static void answer(Activity activity, int... results) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /**
     * The dialog comes before any request and before the page loads. Accepting it asks for five
     * permissions, and answering lets the page load.
     */
    @Test
    public void firstStartShowsTheDialogThenAsksAndReports() throws Exception {
        int reports = server.reports.size();
        GameActivity activity = startGame();
        PermissionDialog dialog = (PermissionDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertNull(shadowOf(webView()).getLastLoadedUrl());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(5, shadowOf(activity).getLastRequestedPermission().requestedPermissions.length);
        // Storage and phone granted, both locations denied.
        answer(activity, GRANTED, GRANTED, GRANTED, DENIED, DENIED);
        assertEquals(GAME_URL, shadowOf(webView()).getLastLoadedUrl());
        // Four reports arrive. The first two come in a fixed order, while the order of the others
        // and of the letters inside them may vary, hence contains with both orders.
        waitFor(() -> server.reports.size() == reports + 4);
        List<String> received = reportsSince(reports);
        assertEquals("3:[1]", received.get(0));
        assertEquals("3:[2]", received.get(1));
        assertTrue(received.contains("3:[3,0,\"P\",\"S\"]") || received.contains("3:[3,0,\"S\",\"P\"]"));
        assertTrue(received.contains("3:[4,1,\"L\"]"));
    }

    @Test
    public void laterStartsSkipTheDialogWithinTheRequestLimit() throws Exception {
        Context context = GameApplication.getInstance();
        // apply updates the in-memory preferences at once, so the activity started next already
        // sees the flag.
        context.getSharedPreferences("permission_desc", Context.MODE_PRIVATE).edit().putBoolean("hadshown", true).apply();
        // A second launch: its permission events are not reported.
        BaseUtils.countLaunch(context);
        int reports = server.reports.size();

        GameActivity activity = startGame();
        assertNull(ShadowDialog.getLatestDialog());
        answer(activity, DENIED, DENIED, DENIED, DENIED, DENIED);
        assertEquals(GAME_URL, shadowOf(webView()).getLastLoadedUrl());
        // One answered request raises req_count from 0 to 1.
        assertEquals(1, context.getSharedPreferences("necessary_permission_1", Context.MODE_PRIVATE).getInt("req_count", 0));

        // The limit (3) reached: no request, the game loads at once.
        context.getSharedPreferences("necessary_permission_1", Context.MODE_PRIVATE).edit().putInt("req_count", 3).apply();
        activity = startGame();
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertEquals(GAME_URL, shadowOf(webView()).getLastLoadedUrl());

        // A limit of 0 never asks.
        JSONObject config = ConfigManager.getConfig();
        config.put("NECESSARY_PERMISSION_REQ_LIMIT", 0);
        try {
            // Clearing the count leaves the limit of 0 as the only thing that can stop the
            // request.
            context.getSharedPreferences("necessary_permission_1", Context.MODE_PRIVATE).edit().clear().apply();
            activity = startGame();
            assertNull(shadowOf(activity).getLastRequestedPermission());
            assertEquals(GAME_URL, shadowOf(webView()).getLastLoadedUrl());
        } finally {
            // Puts the limit back to 3 in the shared config, for later tests in the process.
            config.put("NECESSARY_PERMISSION_REQ_LIMIT", 3);
        }
        // The 300 ms pause gives any report from these three starts time to arrive, so an equal
        // count means none was sent.
        Thread.sleep(300);
        assertEquals(reports, server.reports.size());
    }

    private static File apk(Context context) throws Exception {
        // Writes the three bytes that assertInstalls later reads back through the provider.
        File file = new File(context.getFilesDir(), "update.apk");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("apk".getBytes());
        }
        return file;
    }

    /**
     * Checks that the next started activity is an install intent whose URI is under the
     * FileProvider authority, and that reading that URI gives back the file's bytes.
     */
    private static void assertInstalls(Activity activity) throws Exception {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, intent.getAction());
        assertEquals("com.obravan.file.path.share", intent.getData().getAuthority());
        try (InputStream in = activity.getContentResolver().openInputStream(intent.getData())) {
            assertEquals("apk", Utils.readString(in));
        }
    }

    @Test
    public void installApkGoesStraightToTheInstaller() throws Exception {
        GameActivity activity = startGame();
        // Registers the FileProvider under the authority the install URI uses, so openInputStream
        // can resolve it.
        Robolectric.setupContentProvider(FileProvider.class, "com.obravan.file.path.share");
        PermissionHelper.installApk(activity, apk(activity));
        assertInstalls(activity);
    }

    @Test
    public void installApkThroughTheSettingsScreen() throws Exception {
        GameActivity activity = startGame();
        Robolectric.setupContentProvider(FileProvider.class, "com.obravan.file.path.share");
        PackageManager packageManager = activity.getPackageManager();
        // With the rationale flag set, installApk shows a dialog whose first item opens the
        // settings screen for a result.
        shadowOf(packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.REQUEST_INSTALL_PACKAGES, true);
        File file = apk(activity);
        // Runs twice. The first time the file stays and the installer must follow the settings
        // result. The second time the file is deleted first and no installer may start.
        for (boolean fileStays : new boolean[]{true, false}) {
            // Installs are refused at first so installApk takes the settings path. They are
            // allowed again before the result comes back.
            shadowOf(packageManager).setCanRequestPackageInstalls(false);
            PermissionHelper.installApk(activity, file);
            shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
            Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
            shadowOf(packageManager).setCanRequestPackageInstalls(true);
            if (!fileStays) {
                assertTrue(file.delete());
            }
            shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);
            if (fileStays) {
                assertInstalls(activity);
            } else {
                // With the file gone, the only activities started are more settings screens, never
                // the installer.
                for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
                    assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, started.getAction());
                }
            }
        }
    }
}
