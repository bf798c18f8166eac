package com.quanetia.android.framework.utils;

import android.util.Log;
import android.widget.Toast;

import com.quanetia.android.framework.base.BaseApplication;

import java.util.List;

/**
 * Toasts on the application context and small list and number helpers.
 */
public class ZKTools {

    private static final String TAG = "ZKTools";

    public static void toastShow(int stringRes) {
        Toast.makeText(BaseApplication.getInstance().getContext(), stringRes, Toast.LENGTH_SHORT).show();
    }

    public static void toastShow(String text) {
        Toast.makeText(BaseApplication.getInstance().getContext(), text, Toast.LENGTH_SHORT).show();
    }

    /**
     * True for a null or empty list.
     */
    public static boolean isEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    /**
     * Writes each item of the list to the debug log.
     */
    public static void print(List<?> list) {
        if (isEmpty(list)) {
            Log.d(TAG, "print: empty list");
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            Log.d(TAG, "print: " + i + " " + list.get(i));
        }
    }

    /**
     * The port text as an int; text that is not a number gives -1, which no port range accepts.
     */
    public static int getPortInt(String port) {
        try {
            return Integer.parseInt(port.trim());
        } catch (Exception e) {
            return -1;
        }
    }
}
