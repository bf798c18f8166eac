package com.quanetia.attendanceassistant.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.quanetia.android.framework.base.BaseApplication;

/**
 * The app's stored settings: admin rights on the connected device, the device's scheduling mode
 * (ArrayFuction), the connected device's serial and the network-check flag.
 */
public class AttenAssiSharedPreferenceUtil {

    private static final String PREFS_NAME = "atten_assi_prefs";
    private static final String KEY_AUTHORITY = "authority";
    private static final String KEY_ARRAY_FUCTION = "ArrayFuction";
    private static final String KEY_DEVICE_SN_AND_NAME = "deviceSnAndName";
    private static final String KEY_IS_CHECK_NETWORK = "isCheckNetwork";

    private static SharedPreferences getPreferences() {
        return BaseApplication.getInstance().getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getAuthority() {
        return getPreferences().getBoolean(KEY_AUTHORITY, false);
    }

    public static void setAuthority(boolean authority) {
        getPreferences().edit().putBoolean(KEY_AUTHORITY, authority).apply();
    }

    /**
     * 0 means shifts are assigned per department, any other value per person.
     */
    public static int getArrayFuction() {
        return getPreferences().getInt(KEY_ARRAY_FUCTION, 0);
    }

    public static void setArrayFuction(int arrayFuction) {
        getPreferences().edit().putInt(KEY_ARRAY_FUCTION, arrayFuction).apply();
    }

    /**
     * The connected device's serial (UuDevice.getDeviceSn()); "" when none is connected.
     */
    public static String getDeviceSnAndName() {
        return getPreferences().getString(KEY_DEVICE_SN_AND_NAME, "");
    }

    public static void setDeviceSnAndName(String deviceSnAndName) {
        getPreferences().edit().putString(KEY_DEVICE_SN_AND_NAME, deviceSnAndName).apply();
    }

    public static boolean getIsCheckNetwork() {
        return getPreferences().getBoolean(KEY_IS_CHECK_NETWORK, false);
    }

    public static void setIsCheckNetwork(boolean isCheckNetwork) {
        getPreferences().edit().putBoolean(KEY_IS_CHECK_NETWORK, isCheckNetwork).apply();
    }
}
