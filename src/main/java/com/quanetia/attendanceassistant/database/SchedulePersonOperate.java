/*
 * Stores the people scheduled on each device and their shift assignment, through the LiteOrm
 * instance from DBHelper. getAllPerson loads a device's rows. The update methods change shift ids
 * and selection flags on those objects in memory and write them back through updateList. People
 * are matched across reloads by getPinAndDevicesn, and a shift id of -1 means no shift. All
 * methods are synchronized on the class, so their read-modify-write steps do not overlap one
 * another.
 */
package com.quanetia.attendanceassistant.database;

import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.assit.WhereBuilder;
import com.quanetia.android.framework.liteorm.DBHelper;
import com.quanetia.android.framework.utils.ZKLog;
import com.quanetia.android.framework.utils.ZKTools;
import com.quanetia.attendanceassistant.entity.SchedulePerson;

import java.util.ArrayList;
import java.util.List;

/**
 * 人员操作
 */
public class SchedulePersonOperate {

    private static final String TAG = "SchedulePersonOperate";

    public synchronized static void savePersons(List<SchedulePerson> list) {
        int ret = DBHelper.getInstance().getLiteOrm().save(list);
        // The result of save is only logged, never returned or checked.
        ZKLog.e(TAG, "LoadPersonList SavePersons() Ret = " + ret);
    }

    /**
     * 判断某个班次是否有对应的人员
     */
    public synchronized static boolean isSelectPerson(int shiftId) {
        // There is no device filter, so a person of any device on this shift makes the result
        // true.
        QueryBuilder<SchedulePerson> qb = new QueryBuilder<SchedulePerson>(SchedulePerson.class)
                .whereEquals("shiftId", shiftId);
        ArrayList<SchedulePerson> persons = DBHelper.getInstance().getLiteOrm().query(qb);
        if (ZKTools.isEmpty(persons)) {
            return false;
        }
        return true;
    }

    /**
     * 统计某个班次下被选中的人员数量
     */
    public synchronized static int selectPersonCount(int shiftId, String deviceSn) {
        if (deviceSn == null || deviceSn.trim().length() <= 0) {
            return 0;
        }

        QueryBuilder<SchedulePerson> qb = new QueryBuilder<SchedulePerson>(SchedulePerson.class)
                .whereEquals("shiftId", shiftId)
                .whereAppendAnd()
                .whereEquals("deviceSn", deviceSn);
        List<SchedulePerson> list = DBHelper.getInstance().getLiteOrm().query(qb);
        if (ZKTools.isEmpty(list)) {
            return 0;
        }

        // Only rows on this shift and device with ismIsSelect set are counted; four matching rows
        // with one selected give 1.
        int count = 0;
        for (SchedulePerson schedulePerson : list) {
            if (schedulePerson.ismIsSelect()) {
                count++;
            }
        }
        return count;
    }

    /**
     * get all person of the device
     */
    public synchronized static List<SchedulePerson> getAllPerson(String deviceSn) {
        ArrayList<SchedulePerson> persons = new ArrayList<>();

        if (deviceSn == null || deviceSn.trim().length() <= 0) {
            return persons;
        }

        QueryBuilder<SchedulePerson> qb = new QueryBuilder<SchedulePerson>(SchedulePerson.class)
                .whereEquals("deviceSn", deviceSn);
        // The query result replaces the empty list, and a query with no rows still yields a fresh
        // empty list rather than null.
        persons = DBHelper.getInstance().getLiteOrm().query(qb);
        if (ZKTools.isEmpty(persons)) {
            return new ArrayList<>();
        }

        return persons;
    }

    /**
     * 根据chk选择修改人员  最终数据库中的所有人员的CHK为false
     */
    public synchronized static void updateWithId(List<SchedulePerson> list, int shiftId, String deviceSn) {
        // A null or empty list falls back to every person of the device, so the flags already on
        // the loaded rows drive the update.
        if (ZKTools.isEmpty(list)) {
            list = getAllPerson(deviceSn);
        }
        // Each person ends with at most one shift. For shift 7, a selected person on shift 2 moves
        // to 7, an unselected person on 7 goes to -1, and an unselected person on 2 stays on 2.
        for (SchedulePerson person : list) {
            if (person.isSelect()) {
                // 根据CHK将人员的班次id设置为对应的班次的id
                person.setShiftId(shiftId);
            } else if (person.getShiftId() == shiftId) {
                // One person can only be attached to one shift at a time
                person.setShiftId(-1);
            }
            person.setSelect(false);
        }
        updateList(list);
    }

    public synchronized static void updateWithId(int shiftId, String deviceSn) {
        // Passing null makes the other overload reload all persons of the given serial.
        updateWithId(null, shiftId, deviceSn);
    }

    public synchronized static void updateList(List<SchedulePerson> list) {
        DBHelper.getInstance().getLiteOrm().update(list);
    }

    /***
     * delete the data in SchedulePerson table by deviceSn
     * @param deviceSn
     */
    public synchronized static void deleteAll(String deviceSn) {
        if (deviceSn == null || deviceSn.trim().length() <= 0) {
            return;
        }

        DBHelper.getInstance().getLiteOrm().delete(WhereBuilder.create(SchedulePerson.class).equals("deviceSn", deviceSn));
    }

    public synchronized static void savePersonKeepSelect(final List<SchedulePerson> list, String deviceSn) {
        // A blank serial also gives an empty stored list, so the incoming list is saved without
        // any delete.
        List<SchedulePerson> oldList = getAllPerson(deviceSn);

        // With nothing stored there is nothing to carry over or delete. Unlike the department
        // version, an empty incoming list is not handled early: when rows are stored, they are
        // deleted and nothing replaces them.
        if (ZKTools.isEmpty(oldList)) {
            savePersons(list);
            return;
        }

        // Only selected stored persons pass on state to the new person with an equal
        // getPinAndDevicesn key. That person becomes selected and takes the old shift id unless it
        // was -1. A selected old person on shift 3 yields a selected new one on shift 3.
        for (SchedulePerson oldPerson : oldList) {
            if (oldPerson.ismIsSelect()) {
                // 将原有chk设置 设置到新的person中
                for (SchedulePerson newPerson : list) {
                    if (oldPerson.getPinAndDevicesn().equals(newPerson.getPinAndDevicesn())) {
                        newPerson.setmIsSelect(true);
                    }
                }
                if (oldPerson.getShiftId() != -1) {
                    for (SchedulePerson newPerson : list) {
                        if (oldPerson.getPinAndDevicesn().equals(newPerson.getPinAndDevicesn())) {
                            newPerson.setShiftId(oldPerson.getShiftId());
                        }
                    }
                }
            }
        }

        ZKLog.e(TAG, "loadPersonList Start deleteAll()");
        // 现删除人员在插入数据库
        deleteAll(deviceSn);
        ZKLog.e(TAG, "loadPersonList Start savePersons()");
        savePersons(list);
        ZKLog.e(TAG, "loadPersonList End savePersons()");
    }

    /**
     * Each key in pinSns that equals a stored person's key puts that person on the shift and marks
     * them selected. Persons not listed keep their state, even those already on this shift.
     */
    public synchronized static void updateWithPinSn(List<String> pinSns, int shiftId, String deviceSn) {
        if (ZKTools.isEmpty(pinSns)) {
            return;
        }
        List<SchedulePerson> list = getAllPerson(deviceSn);
        for (String pin : pinSns) {
            for (SchedulePerson p : list) {
                if (pin.equals(p.getPinAndDevicesn())) {
                    p.setShiftId(shiftId);
                    p.setmIsSelect(true);
                }
            }
        }
        updateList(list);
    }

    /**
     * 取消某个班次下人员的选中标志
     */
    public synchronized static void clearShift(int shiftId, String deviceSn) {
        List<SchedulePerson> list = getAllPerson(deviceSn);
        // Persons on this shift lose their selected flag and their shift id (-1, no shift).
        for (SchedulePerson person : list) {
            if (person.getShiftId() == shiftId) {
                person.setmIsSelect(false);
                person.setShiftId(-1);
            }
        }
        updateList(list);
    }
}
