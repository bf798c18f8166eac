/*
 * Reads and writes the shift rules stored per device serial through the LiteOrm instance from
 * DBHelper. getNewShiftId picks the lowest positive id not yet used by a device. getShifts and
 * getShift look rows up by serial and by id. Every method is synchronized on the class.
 */
package com.quanetia.attendanceassistant.database;

import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.assit.WhereBuilder;
import com.quanetia.android.framework.liteorm.DBHelper;
import com.quanetia.android.framework.utils.ZKTools;
import com.quanetia.attendanceassistant.entity.ScheduleShift;

import java.util.ArrayList;
import java.util.List;

/**
 * 班次规则 操作
 */
public class ScheduleShiftOperate {

    public static final int MAX_SHIFTS = 24;

    /**
     * With hasClean only this device's shifts are deleted before the insert, unlike the department
     * table's full clear.
     */
    public synchronized static void saveShifts(List<ScheduleShift> list, boolean hasClean, String deviceSn) {
        if (hasClean) {
            DBHelper.getInstance().getLiteOrm().delete(WhereBuilder.create(ScheduleShift.class).equals("deviceSn", deviceSn));
        }

        DBHelper.getInstance().getLiteOrm().insert(list);
    }

    public synchronized static void deleteShift(ScheduleShift ws) {
        DBHelper.getInstance().getLiteOrm().delete(ws);
    }

    public synchronized static List<ScheduleShift> getShifts(String deviceSn) {
        ArrayList<ScheduleShift> shifts = new ArrayList<ScheduleShift>();

        if (deviceSn == null || deviceSn.trim().length() <= 0) {
            return shifts;
        }
        // Results are sorted by shiftId descending, highest id first.
        QueryBuilder<ScheduleShift> qb = new QueryBuilder<ScheduleShift>(ScheduleShift.class)
                .whereEquals("deviceSn", deviceSn)
                .appendOrderDescBy("shiftId");
        ArrayList<ScheduleShift> list = DBHelper.getInstance().getLiteOrm().query(qb);
        if (ZKTools.isEmpty(list)) {
            return shifts;
        }

        return list;
    }

    /**
     * 获取新的班次ID
     */
    public synchronized static int getNewShiftId(String deviceSn) {
        // A blank serial, like a device with no shifts, starts numbering at 1.
        if (deviceSn == null || deviceSn.trim().length() <= 0) {
            return 1;
        }

        QueryBuilder<ScheduleShift> qb = new QueryBuilder<ScheduleShift>(ScheduleShift.class)
                .whereEquals("deviceSn", deviceSn)
                .appendOrderAscBy("shiftId");
        List<ScheduleShift> shifts = DBHelper.getInstance().getLiteOrm().query(qb);
        if (ZKTools.isEmpty(shifts)) {
            return 1;
        }

        // Ids are read in ascending order, and the first index whose id is not index + 1 marks a
        // gap. For 1, 2, 4, index 2 holds 4, so 3 is returned. The check relies on distinct ids:
        // for 1, 1, 2 it stops at index 1 and returns 2.
        for (int i = 0; i < shifts.size(); i++) {
            if ((i + 1) != shifts.get(i).getShiftId()) {
                return i + 1;
            }
        }

        // With no gap the ids run from 1 to n, so the last id plus one comes next; for 1, 2, 3
        // that is 4.
        return (int) (shifts.get(shifts.size() - 1).getShiftId() + 1);
    }

    /**
     * 根据班次ID获取相应的班次
     */
    public synchronized static ScheduleShift getShift(int shiftId, String deviceSn) {
        if (deviceSn == null || deviceSn.trim().length() <= 0) {
            return null;
        }

        QueryBuilder<ScheduleShift> qb = new QueryBuilder<ScheduleShift>(ScheduleShift.class)
                .whereEquals("shiftId", shiftId)
                .whereAppendAnd()
                .whereEquals("deviceSn", deviceSn);
        List<ScheduleShift> shifts = DBHelper.getInstance().getLiteOrm().query(qb);
        if (ZKTools.isEmpty(shifts)) {
            return null;
        }

        // If several rows share the id and serial, only the first one the query returned is given
        // back.
        return shifts.get(0);
    }

    public synchronized static void updateShift(ScheduleShift shift) {
        DBHelper.getInstance().getLiteOrm().update(shift);
    }

    public synchronized static void insertShift(ScheduleShift shift) {
        DBHelper.getInstance().getLiteOrm().insert(shift);
    }

    public synchronized static void saveShift(ScheduleShift shift) {
        DBHelper.getInstance().getLiteOrm().save(shift);
    }

}
