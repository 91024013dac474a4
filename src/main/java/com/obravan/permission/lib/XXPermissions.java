/*
 * Runs one runtime permission request at a time. with and permission set up a builder, and request
 * stores the callback in a static field and asks the activity. The static
 * onRequestPermissionsResult, which the activity must forward to, splits the answer into granted
 * and denied lists for that callback. getDenied and isGranted check the current state without
 * asking and treat the install-packages permission specially. startPermissionActivity opens
 * settings for permissions that can't be requested directly.
 */
package com.obravan.permission.lib;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Asks Android for runtime permissions and hands the answer, which reaches the activity's
 * onRequestPermissionsResult, to the callback.
 */
public class XXPermissions {
    public static final int REQUEST_CODE = 1025;

    /**
     * Static, so the callback outlives the builder. A second request made before the first answer
     * replaces it, and the first callback is then never called.
     */
    private static OnPermissionCallback sPendingCallback;

    private final Activity mActivity;
    private String[] mPermissions;

    private XXPermissions(Activity activity) {
        mActivity = activity;
    }

    public static XXPermissions with(Activity activity) {
        return new XXPermissions(activity);
    }

    public XXPermissions permission(String[] permissions) {
        mPermissions = permissions;
        return this;
    }

    public void request(OnPermissionCallback callback) {
        sPendingCallback = callback;
        // Activity.requestPermissions needs API 23. The answer comes later to the activity, not
        // here.
        mActivity.requestPermissions(mPermissions, REQUEST_CODE);
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        OnPermissionCallback callback = sPendingCallback;
        if (requestCode != REQUEST_CODE || callback == null) return;
        // Cleared before the callbacks run, so a repeated or late result is ignored and a callback
        // may start a new request.
        sPendingCallback = null;
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        boolean never = false;
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
                // shouldShowRequestPermissionRationale is false after a "don't ask again" denial,
                // so one such permission makes never true for the whole denied list.
                never |= !activity.shouldShowRequestPermissionRationale(permissions[i]);
            }
        }
        // For example, two granted and one denied calls onGranted with all false, then onDenied
        // with the one denied permission.
        if (!granted.isEmpty()) {
            callback.onGranted(granted, denied.isEmpty());
        }
        if (!denied.isEmpty()) {
            callback.onDenied(denied, never);
        }
    }

    public static List<String> getDenied(Context context, String[] permissions) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            // REQUEST_INSTALL_PACKAGES is not a runtime permission. Before Android O it counts as
            // granted, and from O on canRequestPackageInstalls decides. Other permissions are
            // checked for this process.
            boolean granted = Manifest.permission.REQUEST_INSTALL_PACKAGES.equals(permission)
                    ? Build.VERSION.SDK_INT < Build.VERSION_CODES.O || context.getPackageManager().canRequestPackageInstalls()
                    : context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
            if (!granted) {
                denied.add(permission);
            }
        }
        // An empty list means all are granted. An empty input array also gives an empty list, so
        // isGranted is then true.
        return denied;
    }

    public static boolean isGranted(Context context, String[] permissions) {
        return getDenied(context, permissions).isEmpty();
    }

    /**
     * Opens the unknown-sources screen of this app for REQUEST_INSTALL_PACKAGES, else its details
     * screen, for a result.
     */
    public static void startPermissionActivity(Activity activity, String[] permissions) {
        Uri uri = Uri.parse("package:" + activity.getPackageName());
        Intent intent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && Arrays.asList(permissions).contains(Manifest.permission.REQUEST_INSTALL_PACKAGES)
                ? new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, uri)
                : new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
        // The result comes back to the activity's onActivityResult under REQUEST_CODE.
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
