package com.quanetia.android.framework.utils;

import android.os.Build;

/**
 * Checks of the phone model.
 */
public class Models {

    /**
     * Whether this phone's model (Build.MODEL) is the given one.
     */
    public static boolean isModel(String model) {
        return model != null && model.equals(Build.MODEL);
    }
}
