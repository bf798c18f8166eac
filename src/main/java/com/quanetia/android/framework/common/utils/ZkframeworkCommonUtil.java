package com.quanetia.android.framework.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Small helpers shared by the framework's users.
 */
public class ZkframeworkCommonUtil {

    /**
     * The PackageInfo of the running app (versionName, versionCode); null if the package manager
     * does not know it.
     */
    public static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}
