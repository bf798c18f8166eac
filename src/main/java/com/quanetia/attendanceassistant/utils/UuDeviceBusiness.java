package com.quanetia.attendanceassistant.utils;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.quanetia.android.framework.base.BaseApplication;
import com.quanetia.attendanceassistant.database.UuDeviceOperate;
import com.quanetia.attendanceassistant.entity.UuDevice;

/**
 * The connected device and the phone's Wi-Fi.
 */
public class UuDeviceBusiness {

    /**
     * The connected device's serial; "" when none is connected.
     */
    public static String getCurrentDeviceSn() {
        return AttenAssiSharedPreferenceUtil.getDeviceSnAndName();
    }

    /**
     * Null when no device is connected or the serial is not stored.
     */
    public static UuDevice getCurrentDevice() {
        return UuDeviceOperate.getDevice(getCurrentDeviceSn());
    }

    /**
     * The connected device's stored language, or "".
     */
    public static String getCurrentDeviceLanguage() {
        UuDevice device = getCurrentDevice();
        return device == null || device.getLanguage() == null ? "" : device.getLanguage();
    }

    /**
     * The Wi-Fi gateway as a dotted address, or "" when there is none.
     */
    public static String getGateway() {
        DhcpInfo info = getWifiManager().getDhcpInfo();
        if (info == null || info.gateway == 0) {
            return "";
        }
        // The address is held lowest byte first.
        int ip = info.gateway;
        return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >> 24) & 0xff);
    }

    /**
     * A device record made from the current Wi-Fi connection, or null off Wi-Fi.
     */
    public static UuDevice getDeviceWifiInfo() {
        if (!AttenAssiCommonUtil.isWifiConnected()) {
            return null;
        }
        WifiInfo info = getWifiManager().getConnectionInfo();
        return info == null ? null : new UuDevice(info);
    }

    private static WifiManager getWifiManager() {
        return (WifiManager) BaseApplication.getInstance().getContext().getSystemService(Context.WIFI_SERVICE);
    }
}
