package com.quanetia.attendanceassistant.utils;

import java.text.SimpleDateFormat;

/**
 * Shared date formats.
 */
public class TimeUtil {

    /**
     * Names each report folder, e.g. "2024-05-01 11_22_33"; underscores because a folder name
     * cannot hold ':'.
     */
    public static final SimpleDateFormat DateTimeDetailFormatter = new SimpleDateFormat("yyyy-MM-dd HH_mm_ss");
}
