/*
 * Holds attendance rules (late and early-leave minutes, sort mode, default shift and weekend work)
 * and pushes them to ReportFactory as "Key=value" strings. setParam sends them one at a time in a
 * fixed order and stops at the first one rejected, so earlier keys may already be applied when it
 * returns false. Saturday and Sunday work share one int, with bit 0 for Saturday and bit 1 for
 * Sunday.
 */
package com.quanetia.attendanceassistant.utils;

import android.support.annotation.StringRes;

import com.quanetia.android.framework.base.BaseApplication;
import com.quanetia.attendanceassistant.R;
import com.quanetia.attendanceassistant.factory.ReportFactory;

public class ParamsSetting {

    public static final String LATE_MINUS = "LateMinute";
    public static final String EARLY_LEAVE_MINUS = "EarlyMinute";
    public static final String ORDER_TYPE = "ArrayFuction";
    public static final String DEFAULT_SHIFT_ID = "DefaultWorkNumber";
    public static final String IS_WEEKEND_WORK  = "IsSaturdayAndSundayWork";
    public static final int MODE_DEPARTMENT = 0;
    public static final int MODE_PERSON = 1;
    /**
     * Indexed by MODE_DEPARTMENT (0) and MODE_PERSON (1) to get the label of each sort mode.
     */
    @StringRes
    public static final int[] ARRAY_FUNCTION = {R.string.str_schduleByDepartment, R.string.str_schduleByPerson};
    private int lateMinus;
    private int earlyMinus;
    private int orderType = 0;
    private int defaultShiftId;
    private int isWeekendWork;

    /**
     * set param
     * @return
     */
    public boolean setParam() {
        boolean result =  ReportFactory.setParam(LATE_MINUS + "=" +lateMinus);
        if (!result) {
            return false;
        }
        result =  ReportFactory.setParam(EARLY_LEAVE_MINUS + "=" +earlyMinus);
        if (!result) {
        	return false;
        }
        result =  ReportFactory.setParam(ORDER_TYPE + "=" +orderType);
        if (!result) {
            return false;
        }
        // The sort mode is saved to shared preferences only after ReportFactory accepts it, and
        // before the remaining keys are sent.
        AttenAssiSharedPreferenceUtil.setArrayFuction(orderType);
        result =  ReportFactory.setParam(DEFAULT_SHIFT_ID + "=" +defaultShiftId);
        if (!result) {
            return false;
        }
        result =  ReportFactory.setParam(IS_WEEKEND_WORK + "=" +isWeekendWork);
        if (!result) {
            return false;
        }
        return true;
    }

    public int getLateMinus() {
        return lateMinus;
    }

    public void setLateMinus(int lateMinus) {
        this.lateMinus = lateMinus;
    }

    public int getEarlyMinus() {
        return earlyMinus;
    }

    public void setEarlyMinus(int earlyMinus) {
        this.earlyMinus = earlyMinus;
    }

    public int getOrderType() {
        return orderType;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    public int getDefaultShiftId() {
        return defaultShiftId;
    }

    public void setDefaultShiftId(int defaultShiftId) {
        this.defaultShiftId = defaultShiftId;
    }

    public boolean isSaturdayWork() {
        // An odd value means bit 0 is set; for example, 3 gives true and 2 gives false.
        return (isWeekendWork % 2 == 1);
    }

    public void setIsSaturdayWork(boolean isSaturdayWork) {
        // Shifting right then left clears bit 0 and keeps the Sunday bit, so 3 becomes 2 and then
        // 3 again if Saturday is a workday.
        isWeekendWork = (isWeekendWork >> 1) << 1;
        if (isSaturdayWork) {
            isWeekendWork += 1;
        }
    }

    public boolean isSundayWork() {
        // Any value above 1 counts as Sunday work, for example 2 or 3.
        return (isWeekendWork > 1);
    }

    public void setIsSundayWork(boolean isSundayWork) {
        // Masking with 1 keeps only the Saturday bit, so 3 becomes 1 and then 3 again if Sunday is
        // a workday.
        isWeekendWork = isWeekendWork & 1;
        if (isSundayWork) {
            isWeekendWork += 2;
        }
    }

    public int getIsWeekendWork() {
        return isWeekendWork;
    }

    public void setIsWeekendWork(int isWeekendWork) {
        this.isWeekendWork = isWeekendWork;
    }


    @Override
    public String toString() {
        return "ParamsSetting{" +
                "lateMinus=" + lateMinus +
                ", earlyMinus=" + earlyMinus +
                ", orderType=" + orderType +
                ", defaultShiftId=" + defaultShiftId +
                ", isWeekendWork=" + isWeekendWork +
                '}';
    }
    public String getOrderTypeString() {
        // Math.abs of orderType % 2 folds any int to 0 or 1, keeping the array index in range; for
        // example, -3 maps to 1 and 4 maps to 0.
        return BaseApplication.getInstance().getContext().getString(ARRAY_FUNCTION[Math.abs(orderType % 2)]);
    }


}
