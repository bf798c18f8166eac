/*
 * Maps one department's shift assignment on one device to a row of the ScheduleDepartment table,
 * keyed by a string that joins the department id and the device serial number. The five-argument
 * constructor, setDeptId and setDeviceSn each rebuild that key from the current fields, so
 * changing either part changes the row key. setIdAndDeviceSn stores a key exactly as given. The
 * base type's name accessors read and write deptName, and two accessor pairs share the selection
 * flag.
 */
package com.quanetia.attendanceassistant.entity;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Unique;
import com.litesuits.orm.db.enums.AssignType;
import com.litesuits.orm.db.annotation.Table;

@Table("ScheduleDepartment")
public class ScheduleDepartment extends BaseScheduleItem {
    /**
     * 表的字段名
     */
    public static final String COL_DEPTID = "deptId";
    public static final String COL_DEVICESN = "deviceSn";
    public static final String COL_DEPTNAME = "deptName";
    public static final String COL_SHIFTID = "shiftId";
    public static final String COL_ISSELECT = "isSelect";
    public static final String COL_IDANDDEVICESN = "idAndDeviceSn";



    @Column(COL_DEPTID)
    private long deptId;

    @Column(COL_DEPTNAME)
    private String deptName;

    @Column(COL_ISSELECT)
    private boolean isSelect;

    @Column(COL_SHIFTID)
    private int shiftId;

    @Column(COL_DEVICESN)
    private String deviceSn;

    /**
     * The code sets this key, not the database (BY_MYSELF), as deptId, a hyphen and deviceSn. For
     * example, deptId 12 with deviceSn "A1" gives "12-A1", and a null deviceSn gives "12-null"
     * because string concatenation writes null as that text.
     */
    @Column(COL_IDANDDEVICESN)
    @PrimaryKey(AssignType.BY_MYSELF)
    @Unique
    private String idAndDeviceSn;

    public ScheduleDepartment() {}
    /**
     * Leaves the key null. setDeptId, setDeviceSn or refreshIdAndDeviceSn must run before the row
     * is saved.
     */
    public ScheduleDepartment(long deptId) {
        this.deptId = deptId;
    }
    public ScheduleDepartment(long deptId, String deptName, boolean isSelect, int shiftId, String deviceSn) {
        this.deptId = deptId;
        this.deptName = deptName;
        this.isSelect = isSelect;
        this.shiftId = shiftId;
        this.deviceSn = deviceSn;
        this.idAndDeviceSn = deptId  + "-" + deviceSn;
    }

    public long getDeptId() {
        return deptId;
    }

    public void setDeptId(long deptId) {
        this.deptId = deptId;
        refreshIdAndDeviceSn();
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }


    public boolean getIsSelect() {
        return isSelect;
    }

    public void setIsSelect(boolean isSelect) {
        this.isSelect = isSelect;
    }

    public int getShiftId() {
        return shiftId;
    }

    public void setShiftId(int shiftId) {
        this.shiftId = shiftId;
    }

    public String getDeviceSn() {
        return deviceSn;
    }

    public void setDeviceSn(String deviceSn) {
        this.deviceSn = deviceSn;
        refreshIdAndDeviceSn();
    }

    public String getIdAndDeviceSn() {
        return idAndDeviceSn;
    }

    /**
     * Stores the value without checking it against deptId or deviceSn, and the next setDeptId or
     * setDeviceSn replaces it.
     */
    public void setIdAndDeviceSn(String idAndDeviceSn) {
        this.idAndDeviceSn = idAndDeviceSn;
    }

    /**
     * Both part setters call this, so setting deptId and then deviceSn briefly holds a key with
     * the old serial before ending on the full one.
     */
    public void refreshIdAndDeviceSn(){
        this.idAndDeviceSn = deptId  + "-" + deviceSn;
    }


    @Override
    public String toString() {
        return "ScheduleDepartment{" +
                "deptId=" + deptId +
                ", deptName='" + deptName + '\'' +
                ", shiftId=" + shiftId +
                ", deviceSn=" + deviceSn +
                "}";
    }


    /**
     * Reads and writes deptName, so a name set through the base type is the department name that
     * toString shows.
     */
    @Override
    public void setName(String name) {
        this.deptName=name;
    }

    @Override
    public String getName() {
        return deptName;
    }

    /**
     * Uses the same field as getIsSelect and setIsSelect.
     */
    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }
}
