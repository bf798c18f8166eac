package com.quanetia.attendanceassistant.database;

import com.litesuits.orm.db.assit.QueryBuilder;
import com.quanetia.android.framework.liteorm.DBHelper;
import com.quanetia.android.framework.utils.ZKTools;
import com.quanetia.attendanceassistant.entity.UuDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备 操作
 */
public class UuDeviceOperate {

    /**
     * Returns null for a blank serial or when no device is stored under it.
     */
    public synchronized static UuDevice getDevice(String deviceSn) {
        if (deviceSn == null || deviceSn.trim().length() <= 0) {
            return null;
        }
        QueryBuilder<UuDevice> qb = new QueryBuilder<UuDevice>(UuDevice.class)
                .whereEquals(UuDevice.COL_DEVICESN, deviceSn);
        ArrayList<UuDevice> list = DBHelper.getInstance().getLiteOrm().query(qb);
        if (ZKTools.isEmpty(list)) {
            return null;
        }
        return list.get(0);
    }

    public synchronized static void updateDevice(UuDevice device) {
        DBHelper.getInstance().getLiteOrm().update(device);
    }

    /**
     * Inserts the device, or replaces the stored one with the same serial.
     */
    public synchronized static void saveDevice(UuDevice device) {
        DBHelper.getInstance().getLiteOrm().save(device);
    }

    public synchronized static void deleteDevice(UuDevice device) {
        DBHelper.getInstance().getLiteOrm().delete(device);
    }

    /**
     * Never null; empty when no device is stored.
     */
    public synchronized static List<UuDevice> getAllDeviceList() {
        return DBHelper.getInstance().getLiteOrm().query(new QueryBuilder<UuDevice>(UuDevice.class));
    }

    /**
     * Every stored device except the one with this serial; all of them for a blank serial.
     */
    public synchronized static List<UuDevice> getDeviceListNoEquals(String deviceSn) {
        List<UuDevice> list = new ArrayList<UuDevice>();
        for (UuDevice device : getAllDeviceList()) {
            if (deviceSn == null || !deviceSn.equals(device.getDeviceSn())) {
                list.add(device);
            }
        }
        return list;
    }
}
