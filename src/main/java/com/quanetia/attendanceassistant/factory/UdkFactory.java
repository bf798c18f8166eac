package com.quanetia.attendanceassistant.factory;

import android.os.Build;

import com.quanetia.coreservice.UdkHelper;

import java.util.UUID;

/**
 * Device helpers that do not belong to the report download.
 */
public class UdkFactory {

    /**
     * The bare value of a device parameter, for example "83" for "Language"; null when the device
     * does not answer.
     */
    public static String getDeviceParam(String name) {
        return UdkHelper.getDeviceParam(name);
    }

    /**
     * An id of this phone that stays the same across installs, made from its build fields.
     */
    public static String getUniqueIDFromBuilder() {
        String fields = Build.BOARD + Build.BRAND + Build.DEVICE + Build.HARDWARE + Build.MANUFACTURER
                + Build.MODEL + Build.PRODUCT;
        return UUID.nameUUIDFromBytes(fields.getBytes()).toString();
    }
}
