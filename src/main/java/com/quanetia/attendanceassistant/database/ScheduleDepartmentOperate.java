/*
 * Keeps the department rows stored per device serial in step with shift assignments, through the
 * shared LiteOrm instance from DBHelper. getAllDepartment loads a device's rows. The update
 * methods change shift ids and selection flags on those objects in memory and write them back with
 * updateList. A shift id of -1 marks a department with no shift. All methods but updateWithDeptId
 * are synchronized on the class, so their read-modify-write steps do not overlap one another.
 */
package com.quanetia.attendanceassistant.database;

import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.assit.WhereBuilder;
import com.quanetia.android.framework.liteorm.DBHelper;
import com.quanetia.android.framework.utils.ZKTools;
import com.quanetia.attendanceassistant.entity.ScheduleDepartment;
import com.quanetia.attendanceassistant.utils.UuDeviceBusiness;

import java.util.ArrayList;
import java.util.List;

/**
 * 部门 标志
 */
public class ScheduleDepartmentOperate {

    /**
     * Returns a new empty list for a blank serial or when no row matches, so callers can iterate
     * without a null check; otherwise the query's own list is returned.
     */
    public synchronized static List<ScheduleDepartment> getAllDepartment(String deviceSn) {
        ArrayList<ScheduleDepartment> departmentList = new ArrayList<ScheduleDepartment>();

        if (deviceSn == null || deviceSn.trim().length() <= 0) {
            return departmentList;
        }
        QueryBuilder<ScheduleDepartment> qb = new QueryBuilder<ScheduleDepartment>(
                ScheduleDepartment.class).whereEquals("deviceSn", deviceSn);
        ArrayList<ScheduleDepartment> deps = DBHelper.getInstance().getLiteOrm().query(qb);
        if (ZKTools.isEmpty(deps)) {
            return departmentList;
        }

        return deps;
    }

    public synchronized static void saveDepartments(List<ScheduleDepartment> list) {
        DBHelper.getInstance().getLiteOrm().save(list);
    }

    /**
     * With hasClean the whole department table is emptied, rows of every device alike, before the
     * list is inserted; saveDepartmentKeepSelect instead removes only one device's rows.
     */
    public synchronized static void saveDepartments(List<ScheduleDepartment> list, boolean hasClean) {
        if (hasClean) {
            DBHelper.getInstance().getLiteOrm().deleteAll(ScheduleDepartment.class);
        }
        DBHelper.getInstance().getLiteOrm().insert(list);
    }

    /**
     * 保存部门,并保持原来部门标志.
     *
     * @param list The list.
     */
    public synchronized static void saveDepartmentKeepSelect(List<ScheduleDepartment> list, String deviceSn) {
        if (deviceSn == null || deviceSn.trim().length() <= 0) {
            return;
        }

        // The stored rows are read before deleteAll runs below; reversing the order would leave
        // nothing to copy flags from.
        List<ScheduleDepartment> oldDepartmentList = getAllDepartment(deviceSn);
        // An empty incoming list goes to saveDepartments and the method returns, so the device's
        // stored rows are not deleted.
        if (ZKTools.isEmpty(list)) {
            saveDepartments(list);
            return;
        }

        // Only departments that were selected pass on their state: the new row with the same dept
        // id becomes selected, and also takes the old shift id unless that was -1. For example,
        // old dept 5 selected on shift 3 makes new dept 5 selected on shift 3, while an unselected
        // old dept 6 on shift 2 passes nothing on.
        for (ScheduleDepartment oldDep : oldDepartmentList) {
            if (oldDep.ismIsSelect()) {
                for (ScheduleDepartment newDep : list) {
                    if (oldDep.getDeptId() == newDep.getDeptId()) {
                        newDep.setmIsSelect(true);
                    }
                }
                if (oldDep.getShiftId() != -1) {
                    for (ScheduleDepartment newDep : list) {
                        if (oldDep.getDeptId() == newDep.getDeptId()) {
                            newDep.setShiftId(oldDep.getShiftId());
                        }
                    }
                }
            }
        }

        // The device's old rows are removed so the save writes the merged list in their place.
        deleteAll(deviceSn);
        saveDepartments(list);
    }

    /**
     * Deletes only rows whose deviceSn matches; a blank serial deletes nothing.
     */
    private synchronized static void deleteAll(String deviceSn) {

        if (deviceSn == null || deviceSn.trim().length() <= 0) {
            return;
        }

        DBHelper.getInstance().getLiteOrm().delete(WhereBuilder.create(ScheduleDepartment.class).equals("deviceSn", deviceSn));
    }

    /**
     * 清除该设备所有部门的选择标志
     */
    public synchronized static void cleanAllDeptSelect(String deviceSn) {
        if (deviceSn == null || deviceSn.trim().length() <= 0) {
            return;
        }

        List<ScheduleDepartment> list = getAllDepartment(deviceSn);
        for (ScheduleDepartment dep : list) {
            dep.setIsSelect(false);
        }
        // Every row of the device is written back, including rows whose flag was already false.
        updateList(list);
    }

    /**
     * 判断某个班次是否有对应的部门
     */
    public synchronized static boolean isChoiceDept(int shiftId) {
        // There is no device filter, so a row of any device on this shift makes the result true.
        QueryBuilder<ScheduleDepartment> qb = new QueryBuilder<ScheduleDepartment>(ScheduleDepartment.class)
                .whereEquals("shiftId", shiftId);
        ArrayList<ScheduleDepartment> deps = DBHelper.getInstance().getLiteOrm().query(qb);
        if (ZKTools.isEmpty(deps)) {
            return false;
        }
        return true;
    }

    /**
     * 统计某个班次下被选中的部门数量
     */
    public synchronized static int selectDeptCount(int shiftId, String deviceSn) {
        if (deviceSn == null || deviceSn.trim().length() <= 0) {
            return 0;
        }

        QueryBuilder<ScheduleDepartment> qb = new QueryBuilder<ScheduleDepartment>(ScheduleDepartment.class)
                .whereEquals("shiftId", shiftId)
                .whereAppendAnd()
                .whereEquals("deviceSn", deviceSn);
        List<ScheduleDepartment> list = DBHelper.getInstance().getLiteOrm().query(qb);
        if (ZKTools.isEmpty(list)) {
            return 0;
        }

        // Rows already filtered to this shift and device count only when ismIsSelect is set; three
        // rows with two selected give 2.
        int count = 0;
        for (ScheduleDepartment dep : list) {
            if (dep.ismIsSelect()) {
                count++;
            }
        }

        return count;
    }

    public synchronized static void updateWithId(int shiftId) {
        // A null list makes the three-argument overload load every department of the current
        // device.
        updateWithId(null, shiftId, UuDeviceBusiness.getCurrentDeviceSn());
    }

    /**
     * 根据chk选择修改mId,Only one shift can be assigned for this department at a time
     */
    public synchronized static void updateWithId(List<ScheduleDepartment> list, int shiftId, String deviceSn) {
        // A null or empty list falls back to all rows of the device, so the selection flags on the
        // loaded rows decide the outcome.
        if (ZKTools.isEmpty(list)) {
            list = getAllDepartment(deviceSn);
        }
        // Each department ends with at most one shift. For shift 4, a selected dept on shift 2
        // moves to 4, an unselected dept on 4 goes to -1, and an unselected dept on 2 stays on 2.
        for (ScheduleDepartment dept : list) {
            // 将选中的部门的班次置为当前班次ID
            if (dept.isSelect()) {
                dept.setShiftId(shiftId);
            } else if (dept.getShiftId() == shiftId) {
                // 将取消选中的部门的班次置为默认班次ID  即班次没有分配部门
                dept.setShiftId(-1);
            }
            // 将CHK 设置为false,并且在操作结束后，数据库的CHK列数据全部为false
            dept.setSelect(false);
        }
        // 更新列表
        updateList(list);
    }

    /**
     * 取消某个班次下部门的选中标志
     */
    public synchronized static void clearShift(int shiftId, String deviceSn) {
        List<ScheduleDepartment> list = getAllDepartment(deviceSn);
        // Departments on this shift lose their selected flag and their shift id (-1, no shift).
        for (ScheduleDepartment dept : list) {
            if (dept.getShiftId() == shiftId) {
                dept.setmIsSelect(false);
                dept.setShiftId(-1);
            }
        }

        updateList(list);
    }

    public synchronized static void updateList(List<ScheduleDepartment> list) {
        DBHelper.getInstance().getLiteOrm().update(list);
    }

    /**
     * Marks the listed dept ids as selected on the given shift. Departments not listed keep their
     * shift and flag, even those already on this shift. An empty id list returns before any query.
     */
    public static void updateWithDeptId(List<Integer> ids, int shiftId, String deviceSn) {
        if (ZKTools.isEmpty(ids)) {
            return;
        }
        List<ScheduleDepartment> list = getAllDepartment(deviceSn);
        for (Integer id : ids) {
            for (ScheduleDepartment dep : list) {
                if (id == dep.getDeptId()) {
                    dep.setShiftId(shiftId);
                    dep.setmIsSelect(true);
                }
            }
        }
        updateList(list);
    }

}
