/*
 * Checks and requests runtime permissions, with constants for phone-state and external-storage
 * access and their request codes. Both methods treat devices below API 23 as granted, because
 * permissions there are given at install time. The outcome of a request arrives in the activity's
 * onRequestPermissionsResult, tagged with the code passed in.
 */
package com.quanetia.attendanceassistant.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class PermissionUtils {

    public static final int CODE_READ_PHONE_STATE = 202;
    public static final int CODE_WRITE_EXTERNAL_STORAGE = 201;


    public static final String READ_PHONE_STATE = Manifest.permission.READ_PHONE_STATE;
    public static final String WRITE_EXTERNAL_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;


    /**
     * Requests the given permission from the user if it has not been granted yet.
     * @param permission - 需要检查的权限
     * @param code - 申请权限的requestCode
     */
    public static void requestPermission(Activity activity, String permission, final int code) {
        // No dialog is shown when the permission is already granted, and the request is
        // asynchronous, so this method returns before the user answers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity, new String[]{permission}, code);
        }
    }


    /**
     * 检测对应权限是否已申请到
     */
    public static boolean hasPermission(Context context, String permissionName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return ContextCompat.checkSelfPermission(context, permissionName) == PackageManager.PERMISSION_GRANTED;
        }
        return true;
    }

}
