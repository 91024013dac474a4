/*
 * Works out which runtime permissions the app still lacks and requests them through XXPermissions,
 * with two extras: an optional first-run explanation dialog and an APK install flow that can
 * detour through the system permission settings. The necessary-permission path works in stages. A
 * configured level picks a permission set, checkPermissions keeps only the permissions not yet
 * granted, and the private requestPermissions posts the request to the UI thread and forwards the
 * result to the caller's granted or denied Action. On first launch, request events are reported.
 * Two static fields hold state across calls: a lazily cached target SDK, and PENDING_TASK.
 * installApk stores PENDING_TASK when it sends the user to settings, and onActivityResult must be
 * called afterwards to resume or drop the install.
 */
package com.obravan.permission;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.obravan.app.App;
import com.obravan.app.GameApplication;
import com.obravan.config.ConfigManager;
import com.obravan.permission.lib.OnPermissionCallback;
import com.obravan.permission.lib.XXPermissions;
import com.obravan.report.Reporter;
import com.obravan.sdk.common.utils.BaseUtils;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;

public class PermissionHelper {
    public static final String TAG = "ENJOY_GAME";
    /**
     * Zero means not read yet. needRequestPermission fills it on first use and keeps re-reading
     * while the stored value stays zero or negative.
     */
    private static int TARGET_SDK_VERSION;
    /**
     * A single slot that is set only when the user taps the settings dialog item for a task whose
     * type is positive, and read and cleared by onActivityResult. A second task stored before the
     * first is consumed overwrites it.
     */
    public static PermissionTask PENDING_TASK;

    /**
     * Mode 1 is also the default when the config key is absent, so auto-request is on unless the
     * config sets another value.
     */
    public static boolean autoRequestNecessaryPermission() {
        return getNecessaryPermissionMode() == 1;
    }

    public static int getNecessaryPermissionMode() {
        return ConfigManager.getConfig().optInt("NECESSARY_PERMISSION_MODE", 1);
    }

    /**
     * Both the app's target SDK and the device SDK must be at least M (API 23). For example,
     * target 22 on a device running 30 gives false.
     */
    public static boolean needRequestPermission(Context context) {
        if (TARGET_SDK_VERSION <= 0) {
            TARGET_SDK_VERSION = BaseUtils.getTargetSdkVersion(context);
            Log.i(TAG, ">>> CURRENT_OS_VERSION => " + Build.VERSION.SDK_INT);
            Log.i(TAG, ">>> TARGET_SDK_VERSION => " + TARGET_SDK_VERSION);
        }
        final boolean needRequest = TARGET_SDK_VERSION >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
        Log.d(TAG, ">>> needRequestPermission => " + needRequest);
        return needRequest;
    }

    /**
     * Each higher level drops one permission from the end of the list: 1 asks for all five, 2
     * drops fine location, 3 drops coarse location, and 4 keeps storage only. Any positive level
     * outside 2 to 4, such as 7, falls back to the level 1 set. Zero or negative returns null,
     * which checkPermissions treats as nothing to request, so the granted action runs.
     */
    private static String[] getNecessaryPermission(int permissionLevel) {
        if (permissionLevel <= 0) return null;

        String[] lv1 = new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
        };
        String[] lv2 = new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION
        };
        String[] lv3 = new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE
        };
        String[] lv4 = new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        if (permissionLevel == 2) {
            return lv2;
        } else if (permissionLevel == 3) {
            return lv3;
        } else if (permissionLevel == 4) {
            return lv4;
        } else {
            return lv1;
        }
    }

    /**
     * The explanation dialog appears only while the "hadshown" flag is false. The flag is written
     * before the dialog is shown, so a dismissed dialog is not shown again. Later calls go to
     * requestNecessaryPermissions, which applies the request-count limit; this first dialog path
     * does not touch that counter.
     */
    public static void requestNecessaryPermissionsWithDescDialog(Activity activity,
                                                                 Action<List<String>> grantedAction, Action<List<String>> deniedAction) {
        int permissionLevel = 1;
        boolean hadShown = false;
        try {
            permissionLevel = ConfigManager.getConfig().optInt("NECESSARY_PERMISSION_LEVEL", 1);
            SharedPreferences sharedPreferences = activity.getSharedPreferences("permission_desc", Context.MODE_PRIVATE);
            hadShown = sharedPreferences.getBoolean("hadshown", false);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("hadshown", true);
            editor.apply();
        } catch (Exception e) {
            Log.e(TAG, "requestNecessaryPermissionsWithDescDialog Error => " + e, e);
        }
        if (hadShown) {
            requestNecessaryPermissions(activity, grantedAction, deniedAction);
            return;
        }

        String[] requestPermission = checkPermissions(getNecessaryPermission(permissionLevel));
        if (requestPermission == null || requestPermission.length < 1) {
            Log.d(TAG, "PermissionHelper.requestNecessaryPermissionsWithDescDialog => All Permissions is granted.");
            // The granted action receives null, not a list, when nothing was missing.
            if (grantedAction != null) grantedAction.onAction(null);
            return;
        }
        // Tapping the dialog starts the system request and reports event 2, while showing the
        // dialog reports event 1.
        PermissionDialog dialog = new PermissionDialog(activity, requestPermission, v -> {
            requestPermissions(activity, requestPermission, grantedAction, deniedAction, true);
            reportPermissionRequestEvent(2, null, false);
        });
        dialog.show();
        reportPermissionRequestEvent(1, null, false);
    }

    public static void requestNecessaryPermissions(Activity activity,
                                                   Action<List<String>> grantedAction, Action<List<String>> deniedAction) {
        try {
            int permissionLevel = ConfigManager.getConfig().optInt("NECESSARY_PERMISSION_LEVEL", 1);
            String[] requestPermission = checkPermissions(getNecessaryPermission(permissionLevel));
            if (requestPermission == null || requestPermission.length < 1) {
                Log.d(TAG, "PermissionHelper.requestNecessaryPermissions => All Permissions is granted.");
                if (grantedAction != null) grantedAction.onAction(null);
                return;
            }

            // A negative limit (the default is -1) means no cap, 0 skips requesting entirely, and
            // a positive value caps attempts per app version.
            int reqCountLimit = ConfigManager.getConfig().optInt("NECESSARY_PERMISSION_REQ_LIMIT", -1);
            Log.d(TAG, "Necessary Permission Config => " + permissionLevel + " : " + reqCountLimit);
            if (reqCountLimit == 0) {
                // Only one callback runs when skipping, and granted is preferred. A caller that
                // passes both actions therefore gets the granted action with null even though
                // permissions are still missing.
                if (grantedAction != null) {
                    grantedAction.onAction(null);
                } else if (deniedAction != null) {
                    deniedAction.onAction(null);
                }
                return;
            }

            if (reqCountLimit > 0) {
                // The version code is part of the preferences name, so the counter starts over for
                // each new version. With a limit of 2, the first call stores 1, the second stores
                // 2, and the third reads 2 >= 2 and skips.
                String prefsName = "necessary_permission_" + BaseUtils.getVersionCode(activity);
                SharedPreferences sharedPreferences = activity.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
                int reqCount = sharedPreferences.getInt("req_count", 0);
                if (reqCount >= reqCountLimit) {
                    String msg = "Necessary Permission Request count out of limit : "
                            + reqCount + " >= " + reqCountLimit;
                    Log.w(TAG, msg);
                    if (grantedAction != null) {
                        grantedAction.onAction(null);
                    } else if (deniedAction != null) {
                        deniedAction.onAction(null);
                    }
                    return;
                } else {
                    // The count is raised before the request is made, so an attempt counts even if
                    // the request later fails.
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putInt("req_count", reqCount + 1);
                    editor.apply();
                }
            }

            requestPermissions(activity, requestPermission, grantedAction, deniedAction, true);
        } catch (Exception e) {
            // Exceptions here are only logged, and neither action runs.
            Log.e(TAG, "requestNecessaryPermissions Exception => " + e, e);
        }
    }

    /**
     * The public overload never reports events; only the necessary-permission paths pass true.
     */
    public static void requestPermissions(Activity activity, String[] permissions,
                                          Action<List<String>> grantedAction, Action<List<String>> deniedAction) {
        requestPermissions(activity, permissions, grantedAction, deniedAction, false);
    }

    private static void requestPermissions(Activity activity, String[] permissions,
                                           Action<List<String>> grantedAction, Action<List<String>> deniedAction, boolean needReport) {
        // Filtering runs on the caller's thread, and only the XXPermissions request is posted to
        // the UI thread.
        String[] requestPermission = checkPermissions(permissions);
        if (requestPermission == null || requestPermission.length < 1) {
            Log.d(TAG, "PermissionHelper.requestPermissions => All Permissions is granted.");
            if (grantedAction != null) grantedAction.onAction(null);
            return;
        }

        for (String p : requestPermission) {
            Log.d(TAG, "Request Permissions => " + p);
        }
        activity.runOnUiThread(() -> {
            try {
                Log.d(TAG, "Start Request Permissions.");
                XXPermissions.with(activity)
                        .permission(requestPermission)
                        .request(new OnPermissionCallback() {
                            @Override
                            public void onGranted(List<String> permissions, boolean all) {
                                if (App.IS_DEBUG_MODE) {
                                    Log.d(TAG, "Permission All Granted : " + all);
                                    for (String p : permissions) {
                                        Log.d(TAG, "Permission Granted : " + p);
                                    }
                                }

                                if (grantedAction != null) {
                                    Log.d(TAG, "Execute Permission Granted Action.");
                                    grantedAction.onAction(permissions);
                                }

                                if (needReport) {
                                    // The "all" flag is reported as the second element of event 3.
                                    reportPermissionRequestEvent(3, permissions, all);
                                }
                            }

                            @Override
                            public void onDenied(List<String> permissions, boolean never) {
                                if (App.IS_DEBUG_MODE) {
                                    Log.d(TAG, "Permission All Denied : " + never);
                                    for (String p : permissions) {
                                        Log.w(TAG, "Permission Denied : " + p);
                                    }
                                }

                                if (deniedAction != null) {
                                    Log.d(TAG, "Execute Permission Denied Action.");
                                    deniedAction.onAction(permissions);
                                }

                                if (needReport) {
                                    // The "never" flag is reported as the second element of event
                                    // 4.
                                    reportPermissionRequestEvent(4, permissions, never);
                                }
                            }
                        });
            } catch (Exception e) {
                Log.e(TAG, "requestPermissions Exception => " + e, e);
                App.showToast("权限申请失败.", true);
                // If starting the request throws, the denied action gets null rather than a list.
                if (deniedAction != null) {
                    deniedAction.onAction(null);
                }
            }
        });
    }

    /**
     * Reports only when the launch count is at most 1. Event types: 1 means the dialog was shown,
     * 2 means the dialog was confirmed, 3 means granted and 4 means denied. With permissions the
     * payload is [type, flag, codes...]; without them it is just [type]. For example, granting
     * both external storage permissions plus READ_PHONE_STATE with all true collapses the storage
     * pair to one "S", giving 3, 1 and then "S" and "P" in HashSet order, which is not fixed.
     */
    private static void reportPermissionRequestEvent(int actionType, List<String> permissions, boolean allAction) {
        if (BaseUtils.getLaunchCount() > 1) return;

        if (permissions != null && permissions.size() > 0) {
            // Shorten permission names: S = storage, L = location, P = phone state
            Set<String> value = new HashSet<>();
            for (String p : permissions) {
                // Names that match none of the three patterns keep their stripped, upper-cased
                // form, for example "CAMERA".
                p = p.replace("android.permission.", "").toUpperCase(Locale.ROOT);
                if (p.contains("EXTERNAL_STORAGE")) {
                    p = "S";
                } else if (p.endsWith("_LOCATION")) {
                    p = "L";
                } else if (p.endsWith("PHONE_STATE")) {
                    p = "P";
                }
                value.add(p);
            }
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(actionType);
            jsonArray.put(allAction ? 1 : 0);
            for (String p : value) {
                jsonArray.put(p);
            }
            Reporter.reportNow(3, jsonArray);
        } else {
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(actionType);
            Reporter.reportNow(3, jsonArray);
        }
    }

    /**
     * Returns the still-denied subset, which is an empty array when everything is granted and null
     * for null or empty input. Callers treat both the same way. It uses the GameApplication
     * instance, so that instance must exist before any request.
     */
    private static String[] checkPermissions(String[] permissions) {
        if (permissions == null || permissions.length < 1) return null;

        Context context = GameApplication.getInstance().getApplicationContext();
        List<String> denied = XXPermissions.getDenied(context, permissions);
        return denied.toArray(new String[0]);
    }

    public static boolean isGranted(String[] permissions) {
        Context context = GameApplication.getInstance().getApplicationContext();
        return XXPermissions.isGranted(context, permissions);
    }

    public static Uri getFileUri(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, context.getPackageName() + ".file.path.share", file);
        } else {
            return Uri.fromFile(file);
        }
    }

    private static void launchInstallIntent(Activity activity, File apkFile) {
        Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
        // setFlags replaces all flags, so it must come before the addFlags calls that add the URI
        // grants to the installer.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri fileUri = PermissionHelper.getFileUri(activity, apkFile);
        if (App.IS_DEBUG_MODE) {
            Log.i(TAG, "Install Uri => " + fileUri);
        }
        intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        activity.startActivity(intent);
    }

    /**
     * Before M, or when shouldShowRequestPermissionRationale returns false, the install intent is
     * launched directly. Only a true result sends the user to settings first.
     */
    public static void installApk(Activity activity, File apkFile) {
        boolean launchPermissionSettings = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String permission = Manifest.permission.REQUEST_INSTALL_PACKAGES;
            launchPermissionSettings = activity.shouldShowRequestPermissionRationale(permission);
        }
        Log.d(TAG, "PermissionHelper installApk shouldShowRationale => " + launchPermissionSettings);
        if (launchPermissionSettings) {
            String permission = Manifest.permission.REQUEST_INSTALL_PACKAGES;
            String message = "请授予应用安装权限，以进行版本更新。";
            // Type 1 marks an install task. onActivityResult acts only on type 1 with a File
            // parameter.
            PermissionTask task = new PermissionTask(1, apkFile, permission);
            showPermissionSettingActivity(activity, message, task);
        } else {
            launchInstallIntent(activity, apkFile);
        }
    }

    private static void showPermissionSettingActivity(Activity activity,
                                                      String message, PermissionTask task) {
        // Nothing is shown if the activity, the message or the task is missing.
        if (activity == null || TextUtils.isEmpty(message) || task == null) return;

        activity.runOnUiThread(() -> {
            String[] items = new String[]{"确定"};

            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(message);
            builder.setCancelable(true);
            // The single dialog item stores the task, only when its type is positive, and then
            // opens the settings page. Cancelling with back leaves PENDING_TASK untouched.
            builder.setItems(items, (dialog, which) -> {
                if (task.type > 0) {
                    PENDING_TASK = task;
                }
                XXPermissions.startPermissionActivity(activity, task.permissions);
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        });
    }

    /**
     * The pending task is cleared before any check, so it is handled at most once. If the
     * permission is still denied or the file is unusable, the install is dropped rather than
     * retried.
     */
    public static void onActivityResult(Activity activity) {
        if (PENDING_TASK == null) {
            Log.d(TAG, "PermissionHelper onActivityResult : no pending request");
            return;
        }

        PermissionTask task = PENDING_TASK;
        PENDING_TASK = null;
        try {
            if (task.permissions != null && task.permissions.length > 0) {
                Context context = activity.getApplicationContext();
                if (!XXPermissions.isGranted(context, task.permissions)) {
                    String tips = Arrays.toString(task.permissions);
                    Log.e(TAG, "PermissionHelper onActivityResult Permissions still denied => " + tips);
                    return;
                }
            }

            if (task.type == 1 && task.param instanceof File) {
                File file = (File) task.param;
                // The file is checked again because it may have changed or vanished while the user
                // was in settings.
                if (file.exists() && file.isFile() && file.canRead()) {
                    Log.d(TAG, "PermissionHelper onActivityResult, process pending install request");
                    launchInstallIntent(activity, file);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "PermissionHelper onActivityResult Error => " + e, e);
        }
    }
}
