/*
 * Builds a non-cancelable dialog that explains the requested permissions, with one line per group
 * of permissions, and passes the confirm button's click to the listener.
 */
package com.obravan.permission;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Tells the player which permissions the game asks for and why, before the request.
 */
public class PermissionDialog extends AlertDialog {

    public PermissionDialog(Activity activity, String[] permissions, View.OnClickListener listener) {
        super(activity);
        // A LinkedHashSet drops repeated lines while keeping first-seen order, so READ_ and
        // WRITE_EXTERNAL_STORAGE together give one storage line.
        Set<String> reasons = new LinkedHashSet<>();
        for (String permission : permissions) {
            if (permission.endsWith("_EXTERNAL_STORAGE")) {
                reasons.add("存储权限：保存游戏资源与更新文件");
            } else if (permission.equals(Manifest.permission.READ_PHONE_STATE)) {
                reasons.add("电话权限：识别设备，保障账号安全");
            } else if (permission.endsWith("_LOCATION")) {
                reasons.add("位置权限：提供所在地区的游戏服务");
            } else {
                // A permission with no fixed text shows its name without the android.permission.
                // prefix, for example CAMERA.
                reasons.add(permission.replace("android.permission.", ""));
            }
        }
        setTitle("权限说明");
        setMessage("为了正常进行游戏，需要您授予以下权限：\n" + String.join("\n", reasons));
        // Back presses and outside taps can't close it, so only the button moves on.
        setCancelable(false);
        setButton(DialogInterface.BUTTON_POSITIVE, "确定",
                (dialog, which) -> listener.onClick(getButton(which)));
    }
}
