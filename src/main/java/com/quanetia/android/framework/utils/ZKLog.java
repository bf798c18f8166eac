/*
 * Passes each message and its tag unchanged to android.util.Log at debug or error level.
 */
package com.quanetia.android.framework.utils;

import android.util.Log;

/**
 * Logging through android.util.Log.
 */
public class ZKLog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
