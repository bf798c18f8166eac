package com.quanetia.attendanceassistant.control;

import android.content.Context;

import com.quanetia.attendanceassistant.entity.UuDevice;
import com.quanetia.attendanceassistant.utils.UuDeviceBusiness;
import com.quanetia.coreservice.UdkHelper;

/**
 * Base of the controls that talk to the current device. The connect calls block, so they run on
 * background threads.
 */
public class BaseUuControl {

    protected Context mContext;

    public BaseUuControl(Context context) {
        this.mContext = context;
    }

    /**
     * True when the current device is connected and is the bound one.
     */
    protected boolean checkAndConnect() {
        return checkAndConnectState() == 0;
    }

    /**
     * Connects to the current device with its stored IP, port and comm password. -1 when there is
     * no current device or it does not answer, -2 when the device that answers has another serial
     * (it is disconnected then), 0 when connected.
     */
    protected int checkAndConnectState() {
        UuDevice device = UuDeviceBusiness.getCurrentDevice();
        if (device == null || !UdkHelper.connect(device.getIpAddr(), device.getUdkPort(), device.getUdkPwd())) {
            return -1;
        }
        if (!device.getDeviceSn().equals(UdkHelper.getSerialNumber())) {
            UdkHelper.disconnect();
            return -2;
        }
        return 0;
    }
}
