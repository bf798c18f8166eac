package com.quanetia.attendanceassistant.entity;

/**
 * One department's shift assignment as sent to the device.
 */
public class ScheduleSetting {
    private int deptId;
    private int shiftId;

    public int getDeptId() {
        return deptId;
    }

    public void setDeptId(int deptId) {
        this.deptId = deptId;
    }

    public int getShiftId() {
        return shiftId;
    }

    public void setShiftId(int shiftId) {
        this.shiftId = shiftId;
    }
}
