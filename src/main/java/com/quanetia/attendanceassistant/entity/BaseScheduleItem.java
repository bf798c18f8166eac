package com.quanetia.attendanceassistant.entity;

import com.litesuits.orm.db.annotation.Column;

import java.io.Serializable;

/**
 * Base of the items shown in the choice lists (departments, shifts, persons): a name and the
 * stored selection flag.
 */
public abstract class BaseScheduleItem implements Serializable {
    public static final String COL_MISSELECT = "mIsSelect";

    @Column(COL_MISSELECT)
    private boolean mIsSelect;

    public boolean ismIsSelect() {
        return mIsSelect;
    }

    public void setmIsSelect(boolean mIsSelect) {
        this.mIsSelect = mIsSelect;
    }

    public abstract String getName();

    public abstract void setName(String name);
}
