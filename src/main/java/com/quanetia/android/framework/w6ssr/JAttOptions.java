package com.quanetia.android.framework.w6ssr;

/**
 * Plain holder of attendance options with public mutable fields and no validation; the comments on
 * the fields give what each value means.
 */
public class JAttOptions {
    public int mArrayFuction;
    /**
     * 0 Department;
     * <p/>
     * 1 Staff.
     */
    public int mDefaultWorkNumber;
    /**
     * 00, means do not use;
     * <p/>
     * other numbers, means early few minutes for working time,it's also closed.
     */
    public int mEarlyMinute;
    /**
     * 00, means do not use;
     * other numbers, means late few minutes for working time.
     */
    public int mLateMinute;
    /**
     * 0 no work on Saturday and Sunday, and the do not calculate into the absent days and it won't cause anomaly;
     * <p/>
     * 1, normal
     */
    public int mIsSaturdayAndSundayWork;
    /**
     * such as : "/data/data/com.quanetia.android.db/"
     */
    public String mOutPathDir;

}
