package com.quanetia.coreservice;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the attendance terminal's SDK and for the terminal itself, which is a device and
 * cannot run here. It keeps one terminal in memory, seeded from a plain data file: the file named
 * by the system property "udk.data", else stubs/udk-terminal.txt (relative to the working
 * directory, the repository root under mvn test). It answers only at the address and comm
 * password named by the system properties "udk.ip" (default 127.0.0.1), "udk.port" (default 4370)
 * and "udk.password" (default empty), so any other address fails as an unreachable terminal would.
 * What the app writes changes the state in memory only. "udk.latency" (milliseconds, default 0)
 * delays each data-file call, as a slow link would.
 * <p/>
 * Data file: UTF-8, one item per line, fields separated by ",", lines starting with "#" ignored:
 * <pre>
 * sn,SERIAL
 * param,NAME,VALUE
 * dept,ID,NAME
 * user,PIN,NAME,PASSWORD,ADMIN(1 or 0),DEPT_ID,BOUND_PHONE_ID(may be empty)
 * shift,ID,NAME,START0,END0,START1,END1,OT_START,OT_END
 * deptshift,DEPT_ID,SHIFT_ID
 * personshift,PIN,SHIFT_ID
 * record,PIN,yyyy-MM-dd HH:mm:ss
 * </pre>
 * The data files it serves (FILE_*) hold one item per line, fields separated by ",":
 * user.dat "PIN,NAME,DEPT_ID,ADMIN", dept.dat "ID,NAME", shift.dat "ID,NAME,START0,END0,START1,
 * END1,OT_START,OT_END", deptshift.dat "DEPT_ID,SHIFT_ID", personshift.dat "PIN,SHIFT_ID",
 * attlog.dat "PIN,yyyy-MM-dd HH:mm:ss".
 */
public class UdkHelper {

    public static final String FILE_USER = "user.dat";
    public static final String FILE_DEPT = "dept.dat";
    public static final String FILE_SHIFT = "shift.dat";
    public static final String FILE_DEPT_SHIFT = "deptshift.dat";
    public static final String FILE_PERSON_SHIFT = "personshift.dat";
    public static final String FILE_ATTLOG = "attlog.dat";
    /** The terminal has no file of that name. */
    public static final int ERR_NO_FILE = -2020;
    /** The terminal has no data for that file. */
    public static final int ERR_NO_DATA = -2021;
    /** No link: not connected, or the transfer was aborted. */
    public static final int ERR_LINK = -1;
    /** After an abort, file transfers fail for this long while the link winds down. */
    public static final long ABORT_MILLIS = 3000;

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private static String serial = "";
    private static final Map<String, String> params = new LinkedHashMap<String, String>();
    private static final Map<String, String> depts = new LinkedHashMap<String, String>();
    /** PIN to {PIN, name, password, admin, dept id, bound phone id}. */
    private static final Map<String, String[]> users = new LinkedHashMap<String, String[]>();
    /** {id, name, start0, end0, start1, end1, otStart, otEnd}. */
    private static final List<String[]> shifts = new ArrayList<String[]>();
    private static final Map<String, String> deptShifts = new LinkedHashMap<String, String>();
    private static final Map<String, String> personShifts = new LinkedHashMap<String, String>();
    /** {PIN, time}. */
    private static final List<String[]> records = new ArrayList<String[]>();

    private static volatile boolean connected;
    private static volatile long abortTime;
    private static String openName;
    private static byte[] openData;

    static {
        load(null);
    }

    /**
     * Replaces the terminal's state with the given data file; null means the "udk.data" property
     * or the sample. A missing file leaves an empty terminal. Drops any connection.
     */
    public static synchronized void load(String path) {
        if (path == null) {
            path = System.getProperty("udk.data", "stubs/udk-terminal.txt");
        }
        serial = "";
        params.clear();
        depts.clear();
        users.clear();
        shifts.clear();
        deptShifts.clear();
        personShifts.clear();
        records.clear();
        connected = false;
        abortTime = 0;
        openName = null;
        openData = null;
        File file = new File(path);
        if (!file.isFile()) {
            System.err.println("UdkHelper: no terminal data at " + file.getAbsolutePath());
            return;
        }
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), UTF8));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    line = line.trim();
                    if (line.length() == 0 || line.startsWith("#")) {
                        continue;
                    }
                    String[] f = line.split(",", -1);
                    String kind = f[0];
                    if (kind.equals("sn")) {
                        serial = f[1];
                    } else if (kind.equals("param")) {
                        params.put(f[1], f[2]);
                    } else if (kind.equals("dept")) {
                        depts.put(f[1], f[2]);
                    } else if (kind.equals("user")) {
                        users.put(f[1], new String[]{f[1], f[2], f[3], f[4], f[5], f[6]});
                    } else if (kind.equals("shift")) {
                        shifts.add(new String[]{f[1], f[2], f[3], f[4], f[5], f[6], f[7], f[8]});
                    } else if (kind.equals("deptshift")) {
                        deptShifts.put(f[1], f[2]);
                    } else if (kind.equals("personshift")) {
                        personShifts.put(f[1], f[2]);
                    } else if (kind.equals("record")) {
                        records.add(new String[]{f[1], f[2]});
                    }
                }
            } finally {
                reader.close();
            }
        } catch (Exception e) {
            throw new IllegalStateException("UdkHelper: bad terminal data in " + path, e);
        }
    }

    /**
     * The current state in the data-file format, for a look at what the app wrote.
     */
    public static synchronized String dump() {
        StringBuilder sb = new StringBuilder();
        sb.append("sn,").append(serial).append('\n');
        for (Map.Entry<String, String> e : params.entrySet()) {
            sb.append("param,").append(e.getKey()).append(',').append(e.getValue()).append('\n');
        }
        for (Map.Entry<String, String> e : depts.entrySet()) {
            sb.append("dept,").append(e.getKey()).append(',').append(e.getValue()).append('\n');
        }
        for (String[] u : users.values()) {
            sb.append("user,").append(join(u)).append('\n');
        }
        for (String[] s : shifts) {
            sb.append("shift,").append(join(s)).append('\n');
        }
        for (Map.Entry<String, String> e : deptShifts.entrySet()) {
            sb.append("deptshift,").append(e.getKey()).append(',').append(e.getValue()).append('\n');
        }
        for (Map.Entry<String, String> e : personShifts.entrySet()) {
            sb.append("personshift,").append(e.getKey()).append(',').append(e.getValue()).append('\n');
        }
        for (String[] r : records) {
            sb.append("record,").append(join(r)).append('\n');
        }
        return sb.toString();
    }

    /**
     * Succeeds only at the configured IP, port and comm password (null counts as empty).
     */
    public static synchronized boolean connect(String ip, int port, String password) {
        connected = System.getProperty("udk.ip", "127.0.0.1").equals(ip)
                && Integer.getInteger("udk.port", 4370) == port
                && System.getProperty("udk.password", "").equals(password == null ? "" : password);
        return connected;
    }

    public static void disconnect() {
        connected = false;
    }

    public static boolean isConnected() {
        return connected;
    }

    /**
     * Drops the link at once, from any thread. File transfers fail for ABORT_MILLIS after it,
     * retries included.
     */
    public static void abort() {
        abortTime = System.currentTimeMillis();
        connected = false;
    }

    /** Null when not connected. */
    public static synchronized String getSerialNumber() {
        return connected ? serial : null;
    }

    /** The bare value, or null when not connected or unknown. */
    public static synchronized String getDeviceParam(String name) {
        return connected ? params.get(name) : null;
    }

    public static synchronized boolean setDeviceParam(String name, String value) {
        if (!connected) {
            return false;
        }
        params.put(name, value);
        return true;
    }

    /** True when the user exists and the password matches (an empty password matches an empty one). */
    public static synchronized boolean checkUser(String pin, String password) {
        String[] u = connected ? users.get(pin) : null;
        return u != null && u[2].equals(password == null ? "" : password);
    }

    public static synchronized String getUserName(String pin) {
        String[] u = connected ? users.get(pin) : null;
        return u == null ? null : u[1];
    }

    public static synchronized boolean isAdmin(String pin) {
        String[] u = connected ? users.get(pin) : null;
        return u != null && u[3].equals("1");
    }

    /**
     * Binds the phone to the user. Refused when another phone holds that user. A phone holds at
     * most one user, so its earlier binding on this terminal is removed.
     */
    public static synchronized boolean bindUser(String pin, String phoneId) {
        String[] u = connected ? users.get(pin) : null;
        if (u == null || (u[5].length() > 0 && !u[5].equals(phoneId))) {
            return false;
        }
        for (String[] other : users.values()) {
            if (other[5].equals(phoneId)) {
                other[5] = "";
            }
        }
        u[5] = phoneId;
        return true;
    }

    /** Removes the user's binding if this phone holds it. False when not connected. */
    public static synchronized boolean unbindUser(String pin, String phoneId) {
        if (!connected) {
            return false;
        }
        String[] u = users.get(pin);
        if (u != null && u[5].equals(phoneId)) {
            u[5] = "";
        }
        return true;
    }

    /** The PIN bound to the phone, or null (also when not connected). */
    public static synchronized String getBoundPin(String phoneId) {
        if (!connected || phoneId == null || phoneId.length() == 0) {
            return null;
        }
        for (String[] u : users.values()) {
            if (u[5].equals(phoneId)) {
                return u[0];
            }
        }
        return null;
    }

    /** {PIN, name, dept id} per user, or null when not connected. */
    public static synchronized List<String[]> getUsers() {
        if (!connected) {
            return null;
        }
        List<String[]> list = new ArrayList<String[]>();
        for (String[] u : users.values()) {
            list.add(new String[]{u[0], u[1], u[4]});
        }
        return list;
    }

    /** {id, name} per department, or null when not connected. */
    public static synchronized List<String[]> getDepartments() {
        if (!connected) {
            return null;
        }
        List<String[]> list = new ArrayList<String[]>();
        for (Map.Entry<String, String> e : depts.entrySet()) {
            list.add(new String[]{e.getKey(), e.getValue()});
        }
        return list;
    }

    /** Adds or renames the given {id, name} departments. */
    public static synchronized boolean setDepartments(List<String[]> list) {
        if (!connected) {
            return false;
        }
        for (String[] d : list) {
            depts.put(d[0], d[1]);
        }
        return true;
    }

    /** Copies of {id, name, start0, end0, start1, end1, otStart, otEnd}, or null when not connected. */
    public static synchronized List<String[]> getShifts() {
        if (!connected) {
            return null;
        }
        List<String[]> list = new ArrayList<String[]>();
        for (String[] s : shifts) {
            list.add(s.clone());
        }
        return list;
    }

    /** Replaces the shifts with the list, or adds the list to them when append is set. */
    public static synchronized boolean setShifts(List<String[]> list, boolean append) {
        if (!connected) {
            return false;
        }
        if (!append) {
            shifts.clear();
        }
        for (String[] s : list) {
            shifts.add(s.clone());
        }
        return true;
    }

    /** Replaces the department-to-shift assignments (dept id to shift id). */
    public static synchronized boolean setDeptShifts(Map<String, String> map) {
        if (!connected) {
            return false;
        }
        deptShifts.clear();
        deptShifts.putAll(map);
        return true;
    }

    /** Replaces the person-to-shift assignments (PIN to shift id). */
    public static synchronized boolean setPersonShifts(Map<String, String> map) {
        if (!connected) {
            return false;
        }
        personShifts.clear();
        personShifts.putAll(map);
        return true;
    }

    /**
     * Makes the named data file from the current state and holds it for readBlock. Returns its
     * size, ERR_NO_FILE, ERR_NO_DATA or ERR_LINK.
     */
    public static int openFile(String name) {
        delay();
        synchronized (UdkHelper.class) {
            if (!linkUp()) {
                return ERR_LINK;
            }
            StringBuilder sb = new StringBuilder();
            if (FILE_USER.equals(name)) {
                for (String[] u : users.values()) {
                    sb.append(u[0]).append(',').append(u[1]).append(',').append(u[4]).append(',').append(u[3]).append('\n');
                }
            } else if (FILE_DEPT.equals(name)) {
                appendMap(sb, depts);
            } else if (FILE_SHIFT.equals(name)) {
                for (String[] s : shifts) {
                    sb.append(join(s)).append('\n');
                }
            } else if (FILE_DEPT_SHIFT.equals(name)) {
                appendMap(sb, deptShifts);
            } else if (FILE_PERSON_SHIFT.equals(name)) {
                appendMap(sb, personShifts);
            } else if (FILE_ATTLOG.equals(name)) {
                for (String[] r : records) {
                    sb.append(join(r)).append('\n');
                }
            } else {
                return ERR_NO_FILE;
            }
            if (sb.length() == 0) {
                return ERR_NO_DATA;
            }
            openName = name;
            openData = sb.toString().getBytes(UTF8);
            return openData.length;
        }
    }

    /**
     * Copies up to len bytes of the open file, from offset, into buf. Returns the count, 0 past
     * the end, or ERR_LINK (also when that file is not the open one).
     */
    public static int readBlock(String name, int offset, byte[] buf, int len) {
        delay();
        synchronized (UdkHelper.class) {
            if (!linkUp() || openData == null || !openName.equals(name) || offset < 0) {
                return ERR_LINK;
            }
            int n = Math.max(0, Math.min(len, openData.length - offset));
            System.arraycopy(openData, Math.min(offset, openData.length), buf, 0, n);
            return n;
        }
    }

    private static boolean linkUp() {
        return connected && System.currentTimeMillis() - abortTime >= ABORT_MILLIS;
    }

    private static void delay() {
        long ms = Long.getLong("udk.latency", 0L);
        if (ms > 0) {
            try {
                Thread.sleep(ms);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private static void appendMap(StringBuilder sb, Map<String, String> map) {
        for (Map.Entry<String, String> e : map.entrySet()) {
            sb.append(e.getKey()).append(',').append(e.getValue()).append('\n');
        }
    }

    private static String join(String[] fields) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < fields.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(fields[i]);
        }
        return sb.toString();
    }
}
