/*
 * A device person kept for scheduling by person: ReportFactory.getPersonList fills pin2 and name
 * from the device's user list with no shift, and the key column ties each row to one device.
 */
package com.quanetia.attendanceassistant.entity;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.annotation.Unique;
import com.litesuits.orm.db.enums.AssignType;

/**
 * A person of a device, as listed for scheduling by person.
 */
@Table("SchedulePerson")
public class SchedulePerson extends BaseScheduleItem {
    /**
     * 表的字段名
     */
    public static final String COL_PIN2 = "pin2";
    public static final String COL_NAME = "name";
    public static final String COL_DEVICESN = "deviceSn";
    public static final String COL_SHIFTID = "shiftId";
    public static final String COL_ISSELECT = "isSelect";
    public static final String COL_PINANDDEVICESN = "pinAndDevicesn";

    /**
     * Filled from the first field of each device user entry in ReportFactory.getPersonList.
     */
    @Column(COL_PIN2)
    private String pin2;

    @Column(COL_NAME)
    private String name;

    @Column(COL_DEVICESN)
    private String deviceSn;

    /**
     * -1 means no shift.
     */
    @Column(COL_SHIFTID)
    private int shiftId = -1;

    /**
     * A column of its own, separate from the inherited mIsSelect column; isSelect and setSelect
     * read and write only this one.
     */
    @Column(COL_ISSELECT)
    private boolean isSelect;

    /**
     * Primary key supplied by the app, built as pin2, "-", the device's sn.
     */
    @Column(COL_PINANDDEVICESN)
    @PrimaryKey(AssignType.BY_MYSELF)
    @Unique
    private String pinAndDevicesn;

    public String getPin2() {
        return pin2;
    }

    public void setPin2(String pin2) {
        this.pin2 = pin2;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    public String getDeviceSn() {
        return deviceSn;
    }

    public void setDeviceSn(String deviceSn) {
        this.deviceSn = deviceSn;
    }

    public int getShiftId() {
        return shiftId;
    }

    /**
     * ReportFactory.getPersonList starts every person at -1.
     */
    public void setShiftId(int shiftId) {
        this.shiftId = shiftId;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public String getPinAndDevicesn() {
        return pinAndDevicesn;
    }

    /**
     * Setting pin2 or deviceSn does not rebuild this key, so a caller that changes either must set
     * it again; person 12 on device A1 gets "12-A1".
     */
    public void setPinAndDevicesn(String pinAndDevicesn) {
        this.pinAndDevicesn = pinAndDevicesn;
    }
}
