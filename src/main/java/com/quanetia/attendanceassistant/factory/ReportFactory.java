package com.quanetia.attendanceassistant.factory;

import com.quanetia.android.framework.w6ssr.JAttOptions;
import com.quanetia.android.framework.w6ssr.ReportManager;
import com.quanetia.attendanceassistant.entity.ScheduleDepartment;
import com.quanetia.attendanceassistant.entity.SchedulePerson;
import com.quanetia.attendanceassistant.entity.SchedulePersonSetting;
import com.quanetia.attendanceassistant.entity.ScheduleSetting;
import com.quanetia.attendanceassistant.entity.ScheduleShift;
import com.quanetia.coreservice.UdkHelper;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Bridge between the app and the device (UdkHelper) and report (ReportManager) libraries. Every
 * device call works on the connection made by BaseUuControl, so it runs on a background thread.
 */
public class ReportFactory {

    /**
     * The data files a report download fetches, in order. Index 5, the attendance records, is the
     * big one that is fetched in blocks.
     */
    public static final String[] DAT_ARRAY = {
            UdkHelper.FILE_USER,
            UdkHelper.FILE_DEPT,
            UdkHelper.FILE_SHIFT,
            UdkHelper.FILE_DEPT_SHIFT,
            UdkHelper.FILE_PERSON_SHIFT,
            UdkHelper.FILE_ATTLOG,
    };

    /**
     * Returns "name=value", or null when the device does not answer.
     */
    public static String getParam(String name) {
        String value = UdkHelper.getDeviceParam(name);
        return value == null ? null : name + "=" + value;
    }

    /**
     * Takes "name=value", for example "LateMinute=15".
     */
    public static boolean setParam(String nameEqualsValue) {
        int i = nameEqualsValue.indexOf('=');
        if (i <= 0) {
            return false;
        }
        return UdkHelper.setDeviceParam(nameEqualsValue.substring(0, i), nameEqualsValue.substring(i + 1));
    }

    public static List<ScheduleDepartment> getDepList() {
        List<String[]> depts = UdkHelper.getDepartments();
        if (depts == null) {
            return null;
        }
        List<ScheduleDepartment> list = new ArrayList<ScheduleDepartment>();
        for (String[] d : depts) {
            list.add(new ScheduleDepartment(Long.parseLong(d[0]), d[1], false, -1, null));
        }
        return list;
    }

    public static List<SchedulePerson> getPersonList() {
        List<String[]> users = UdkHelper.getUsers();
        if (users == null) {
            return null;
        }
        List<SchedulePerson> list = new ArrayList<SchedulePerson>();
        for (String[] u : users) {
            SchedulePerson person = new SchedulePerson();
            person.setPin2(u[0]);
            person.setName(u[1]);
            person.setShiftId(-1);
            list.add(person);
        }
        return list;
    }

    /**
     * The device's shifts, or null when the device does not answer.
     */
    public static List<ScheduleShift> getSchedule() {
        List<String[]> shifts = UdkHelper.getShifts();
        if (shifts == null) {
            return null;
        }
        List<ScheduleShift> list = new ArrayList<ScheduleShift>();
        for (String[] s : shifts) {
            list.add(new ScheduleShift(Long.parseLong(s[0]), s[1], s[6], s[7], s[2], s[3], s[4], s[5]));
        }
        return list;
    }

    public static boolean setDepList(List<ScheduleDepartment> list) {
        List<String[]> depts = new ArrayList<String[]>();
        for (ScheduleDepartment d : list) {
            depts.add(new String[]{String.valueOf(d.getDeptId()), d.getDeptName()});
        }
        return UdkHelper.setDepartments(depts);
    }

    /**
     * Replaces the device's shifts with the list, or adds them when append is set.
     */
    public static boolean setShiftList(List<ScheduleShift> list, boolean append) {
        List<String[]> shifts = new ArrayList<String[]>();
        for (ScheduleShift s : list) {
            shifts.add(new String[]{String.valueOf(s.getShiftId()), s.getName(), s.getStartTime0(), s.getEndTime0(),
                    s.getStartTime1(), s.getEndTime1(), s.getOtStartTime(), s.getOtEndTime()});
        }
        return UdkHelper.setShifts(shifts, append);
    }

    public static boolean setDeptShiftList(List<ScheduleSetting> list) {
        Map<String, String> map = new HashMap<String, String>();
        for (ScheduleSetting s : list) {
            map.put(String.valueOf(s.getDeptId()), String.valueOf(s.getShiftId()));
        }
        return UdkHelper.setDeptShifts(map);
    }

    public static boolean setPersonShiftList(List<SchedulePersonSetting> list) {
        Map<String, String> map = new HashMap<String, String>();
        for (SchedulePersonSetting s : list) {
            map.put(s.getPin2(), String.valueOf(s.getShiftId()));
        }
        return UdkHelper.setPersonShifts(map);
    }

    /**
     * Fetches a whole file into dir. Returns its size or a negative code; -2020 and -2021 mean the
     * device has no such data, and a copy left from an earlier download is removed then.
     */
    public static int downFormFile(String dir, String name) {
        int size = UdkHelper.openFile(name);
        if (size < 0) {
            dropStale(dir, name, size);
            return size;
        }
        byte[] data = new byte[size];
        int read = UdkHelper.readBlock(name, 0, data, size);
        if (read < 0) {
            return read;
        }
        return writeBlock(dir, name, data, 0, read, true) ? read : -1;
    }

    /**
     * Fetches the block at dataIndex into outBlockBuf and writes it to the file in dir.
     * blockSize[0] is the capacity on the way in and the length read on the way out. The first
     * call returns the file's total size; the later ones the length read, 0 past the end. Negative
     * results are codes as for downFormFile.
     */
    public static int downFormFileSubsection(String dir, String name, int dataIndex, byte[] outBlockBuf,
                                             int[] blockSize, boolean first) {
        int size = 0;
        if (first) {
            size = UdkHelper.openFile(name);
            if (size < 0) {
                dropStale(dir, name, size);
                return size;
            }
        }
        int read = UdkHelper.readBlock(name, dataIndex, outBlockBuf, Math.min(blockSize[0], outBlockBuf.length));
        if (read < 0) {
            return read;
        }
        blockSize[0] = read;
        if (!writeBlock(dir, name, outBlockBuf, dataIndex, read, first)) {
            return -1;
        }
        return first ? size : read;
    }

    public static int createExcel(String dirPath, String outPutDir, String startTime, String endTime,
                                  JAttOptions options, int language, ReportManager.ProgressUpdateListener listener) {
        return ReportManager.createExcel(dirPath, outPutDir, startTime, endTime, options, language, listener);
    }

    public static void setLocalize(String path) {
        ReportManager.setLocalize(path);
    }

    public static void setLicenceKey() {
        ReportManager.setLicenceKey();
    }

    /**
     * Drops the device link, which makes a running download fail.
     */
    public static void abortSocket() {
        UdkHelper.abort();
    }

    private static void dropStale(String dir, String name, int code) {
        if (code == UdkHelper.ERR_NO_FILE || code == UdkHelper.ERR_NO_DATA) {
            new File(dir, name).delete();
        }
    }

    private static boolean writeBlock(String dir, String name, byte[] buf, int offset, int length, boolean truncate) {
        try {
            new File(dir).mkdirs();
            RandomAccessFile file = new RandomAccessFile(new File(dir, name), "rw");
            try {
                if (truncate) {
                    file.setLength(0);
                }
                file.seek(offset);
                file.write(buf, 0, length);
            } finally {
                file.close();
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
