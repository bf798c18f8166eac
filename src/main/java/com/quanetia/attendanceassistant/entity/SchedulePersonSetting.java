package com.quanetia.attendanceassistant.entity;

/**
 * One person's shift assignment as sent to the device.
 */
public class SchedulePersonSetting {
    private String pin2;
    private int shiftId;

    public String getPin2() {
        return pin2;
    }

    public void setPin2(String pin2) {
        this.pin2 = pin2;
    }

    public int getShiftId() {
        return shiftId;
    }

    public void setShiftId(int shiftId) {
        this.shiftId = shiftId;
    }
}
