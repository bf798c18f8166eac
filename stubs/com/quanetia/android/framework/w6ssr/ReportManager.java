package com.quanetia.android.framework.w6ssr;

import com.quanetia.coreservice.UdkHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

/**
 * Stand-in for the terminal maker's native report library, which cannot be had. It turns the data
 * files downloaded from the terminal stand-in (com.quanetia.coreservice.UdkHelper) into an .xls
 * report with jxl: one row per attendance record in the date range (person, name, department,
 * time), on a copy of the language's bundled template. No attendance rules engine, so the
 * options are not applied, and no licence scheme.
 * <p/>
 * Locale file (setLocalize): UTF-8 "key=word" lines; the keys pin, name, department and time
 * title the columns.
 */
public class ReportManager {

    public interface ProgressUpdateListener {
        void progressUpdate(int current, int total, String description);
    }

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String[] COLUMNS = {"pin", "name", "department", "time"};
    private static final Map<String, String> words = new HashMap<String, String>();

    /**
     * Loads the column words. A missing file leaves none, and the template's own header stays.
     */
    public static synchronized void setLocalize(String path) {
        words.clear();
        for (String line : readLines(new File(path))) {
            int i = line.indexOf('=');
            if (i > 0) {
                words.put(line.substring(0, i).trim(), line.substring(i + 1).trim());
            }
        }
    }

    /**
     * The native library takes its licence here. This stand-in has no licence scheme, so there is
     * nothing to set.
     */
    public static void setLicenceKey() {
    }

    /**
     * Reads dirPath/data and writes outPutDir/AttRecord_START_END.xls from the template
     * dirPath/template/(zh_cn when language is 83, else en)/SSRAttRecordS.xls.
     *
     * @param startTime first day, yyyyMMdd, included
     * @param endTime   last day, yyyyMMdd, included
     * @return 0 on success, -2 when no record lies in the range, -1 when the file cannot be made
     */
    public static synchronized int createExcel(String dirPath, String outPutDir, String startTime, String endTime,
                                               JAttOptions options, int language, ProgressUpdateListener listener) {
        File data = new File(dirPath, "data");
        Map<String, String> deptNames = new HashMap<String, String>();
        for (String[] d : split(readLines(new File(data, UdkHelper.FILE_DEPT)))) {
            deptNames.put(d[0], d[1]);
        }
        Map<String, String[]> persons = new HashMap<String, String[]>();
        for (String[] u : split(readLines(new File(data, UdkHelper.FILE_USER)))) {
            persons.put(u[0], u);
        }
        List<String[]> rows = new ArrayList<String[]>();
        for (String[] r : split(readLines(new File(data, UdkHelper.FILE_ATTLOG)))) {
            String day = r[1].length() < 10 ? "" : r[1].substring(0, 10).replace("-", "");
            if (day.compareTo(startTime) >= 0 && day.compareTo(endTime) <= 0) {
                String[] person = persons.get(r[0]);
                String name = person == null ? "" : person[1];
                String dept = person == null || !deptNames.containsKey(person[2]) ? "" : deptNames.get(person[2]);
                rows.add(new String[]{r[0], name, dept, r[1]});
            }
        }
        if (rows.isEmpty()) {
            return -2;
        }
        Collections.sort(rows, new Comparator<String[]>() {
            @Override
            public int compare(String[] a, String[] b) {
                return a[3].compareTo(b[3]);
            }
        });

        String template = dirPath + "/template/" + (language == 83 ? "zh_cn" : "en") + "/SSRAttRecordS.xls";
        File out = new File(outPutDir, "AttRecord_" + startTime + "_" + endTime + ".xls");
        try {
            Workbook source = Workbook.getWorkbook(new File(template));
            WritableWorkbook book = Workbook.createWorkbook(out, source);
            WritableSheet sheet = book.getSheet(0);
            for (int col = 0; col < COLUMNS.length; col++) {
                if (words.containsKey(COLUMNS[col])) {
                    sheet.addCell(new Label(col, 0, words.get(COLUMNS[col])));
                }
            }
            for (int i = 0; i < rows.size(); i++) {
                for (int col = 0; col < COLUMNS.length; col++) {
                    sheet.addCell(new Label(col, i + 1, rows.get(i)[col]));
                }
                if (listener != null) {
                    listener.progressUpdate(i + 1, rows.size(), "record");
                }
            }
            book.write();
            book.close();
            source.close();
            return 0;
        } catch (Exception e) {
            e.printStackTrace();
            out.delete();
            return -1;
        }
    }

    private static List<String> readLines(File file) {
        List<String> lines = new ArrayList<String>();
        if (!file.isFile()) {
            return lines;
        }
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), UTF8));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.trim().length() > 0) {
                        lines.add(line);
                    }
                }
            } finally {
                reader.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lines;
    }

    /** Splits "a,b,..." lines, leaving out lines with fewer than two fields. */
    private static List<String[]> split(List<String> lines) {
        List<String[]> list = new ArrayList<String[]>();
        for (String line : lines) {
            String[] f = line.split(",", -1);
            if (f.length >= 2) {
                list.add(f);
            }
        }
        return list;
    }
}
