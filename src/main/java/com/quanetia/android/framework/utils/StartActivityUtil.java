package com.quanetia.android.framework.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

/**
 * Starting activities and other apps, and asking which apps can handle an intent.
 */
public class StartActivityUtil {

    /**
     * Starts the activity class; from a context that is not an Activity (the application, a
     * receiver) the start needs a new task.
     */
    public static void startActivity(Context context, Class<?> cls) {
        Intent intent = new Intent(context, cls);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Whether the package is installed.
     */
    public static boolean checkPackage(Context context, String packageName) {
        if (packageName == null || packageName.length() == 0) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Launches the package's launcher activity; does nothing if it has none.
     */
    public static void doStartApplicationWithPackageName(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            return;
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Whether any activity can handle the intent.
     */
    public static boolean isIntentAvailable(Context context, Intent intent) {
        return !getIntentList(context, intent).isEmpty();
    }

    /**
     * The activities that can handle the intent.
     */
    public static List<ResolveInfo> getIntentList(Context context, Intent intent) {
        return context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
    }
}
