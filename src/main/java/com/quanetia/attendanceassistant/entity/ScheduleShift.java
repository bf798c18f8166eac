package com.quanetia.attendanceassistant.entity;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.annotation.Unique;
import com.litesuits.orm.db.enums.AssignType;

/**
 * A shift of a device: one or two work periods and an optional overtime period, each as "HH:mm"
 * times. An unset period holds the unset label ("未设置" or "Unset") or nothing.
 */
@Table("ScheduleShift")
public class ScheduleShift extends BaseScheduleItem {
    /**
     * 表的字段名
     */
    public static final String COL_SHIFTID = "shiftId";
    public static final String COL_NAME = "name";
    public static final String COL_STARTTIME0 = "startTime0";
    public static final String COL_ENDTIME0 = "endTime0";
    public static final String COL_STARTTIME1 = "startTime1";
    public static final String COL_ENDTIME1 = "endTime1";
    public static final String COL_OTSTARTTIME = "otStartTime";
    public static final String COL_OTENDTIME = "otEndTime";
    public static final String COL_DEVICESN = "deviceSn";
    public static final String COL_IDANDDEVICESN = "idAndDeviceSn";

    @Column(COL_SHIFTID)
    private long shiftId;

    @Column(COL_NAME)
    private String name;

    @Column(COL_STARTTIME0)
    private String startTime0;

    @Column(COL_ENDTIME0)
    private String endTime0;

    @Column(COL_STARTTIME1)
    private String startTime1;

    @Column(COL_ENDTIME1)
    private String endTime1;

    @Column(COL_OTSTARTTIME)
    private String otStartTime;

    @Column(COL_OTENDTIME)
    private String otEndTime;

    @Column(COL_DEVICESN)
    private String deviceSn;

    /**
     * Primary key supplied by the app, built as shiftId, "-", deviceSn ("3-A1").
     */
    @Column(COL_IDANDDEVICESN)
    @PrimaryKey(AssignType.BY_MYSELF)
    @Unique
    private String idAndDeviceSn;

    public ScheduleShift() {}

    /**
     * Leaves deviceSn and the key null.
     */
    public ScheduleShift(long shiftId, String name, String otStartTime, String otEndTime, String startTime0,
                         String endTime0, String startTime1, String endTime1) {
        this.shiftId = shiftId;
        this.name = name;
        this.otStartTime = otStartTime;
        this.otEndTime = otEndTime;
        this.startTime0 = startTime0;
        this.endTime0 = endTime0;
        this.startTime1 = startTime1;
        this.endTime1 = endTime1;
    }

    public long getShiftId() {
        return shiftId;
    }

    public void setShiftId(long shiftId) {
        this.shiftId = shiftId;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    public String getStartTime0() {
        return startTime0;
    }

    public void setStartTime0(String startTime0) {
        this.startTime0 = startTime0;
    }

    public String getEndTime0() {
        return endTime0;
    }

    public void setEndTime0(String endTime0) {
        this.endTime0 = endTime0;
    }

    public String getStartTime1() {
        return startTime1;
    }

    public void setStartTime1(String startTime1) {
        this.startTime1 = startTime1;
    }

    public String getEndTime1() {
        return endTime1;
    }

    public void setEndTime1(String endTime1) {
        this.endTime1 = endTime1;
    }

    public String getOtStartTime() {
        return otStartTime;
    }

    public void setOtStartTime(String otStartTime) {
        this.otStartTime = otStartTime;
    }

    public String getOtEndTime() {
        return otEndTime;
    }

    public void setOtEndTime(String otEndTime) {
        this.otEndTime = otEndTime;
    }

    public String getDeviceSn() {
        return deviceSn;
    }

    public void setDeviceSn(String deviceSn) {
        this.deviceSn = deviceSn;
    }

    public void setIdAndDeviceSn(String idAndDeviceSn) {
        this.idAndDeviceSn = idAndDeviceSn;
    }

    /**
     * Clears the name and every time; the id, device and key are kept.
     */
    public void cleanData() {
        name = null;
        startTime0 = null;
        endTime0 = null;
        startTime1 = null;
        endTime1 = null;
        otStartTime = null;
        otEndTime = null;
    }

    /**
     * True when either time of the second period is set.
     */
    public boolean isTwoTimeADay() {
        return isSet(startTime1) || isSet(endTime1);
    }

    /**
     * Each period must start before it ends; the second period must start after the first ends,
     * and overtime after the work ends. The first period is required; an unset second period or
     * overtime is skipped. For example 09:00-12:00, 13:00-18:00, overtime 19:00-21:00 passes;
     * a second period from 11:00 fails.
     */
    public boolean checkAvailable() {
        int start0 = minutes(startTime0);
        int end0 = minutes(endTime0);
        if (start0 < 0 || start0 >= end0) {
            return false;
        }
        int workEnd = end0;
        if (isTwoTimeADay()) {
            int start1 = minutes(startTime1);
            int end1 = minutes(endTime1);
            if (start1 <= end0 || start1 >= end1) {
                return false;
            }
            workEnd = end1;
        }
        if (isSet(otStartTime) || isSet(otEndTime)) {
            int otStart = minutes(otStartTime);
            int otEnd = minutes(otEndTime);
            if (otStart <= workEnd || otStart >= otEnd) {
                return false;
            }
        }
        return true;
    }

    private static boolean isSet(String time) {
        return time != null && time.trim().length() > 0 && !time.equals("未设置") && !time.equals("Unset");
    }

    /**
     * "HH:mm" as minutes of the day, or -1 when it is not a valid time.
     */
    private static int minutes(String time) {
        if (time == null || !time.matches("\\d{1,2}:\\d{2}")) {
            return -1;
        }
        String[] parts = time.split(":");
        int hour = Integer.parseInt(parts[0]);
        int minute = Integer.parseInt(parts[1]);
        return hour > 23 || minute > 59 ? -1 : hour * 60 + minute;
    }

    @Override
    public String toString() {
        return "ScheduleShift{" +
                "shiftId=" + shiftId +
                ", name='" + name + '\'' +
                ", time0=" + startTime0 + "-" + endTime0 +
                ", time1=" + startTime1 + "-" + endTime1 +
                ", ot=" + otStartTime + "-" + otEndTime +
                ", deviceSn=" + deviceSn +
                "}";
    }
}
