package com.quanetia.attendanceassistant.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

/**
 * Folders on the SD card: ZK/excel holds the report templates (template/), the locale files
 * (locale/), the downloaded data (data/) and out/; ZK/report holds one folder per report download.
 */
public class FileUtil {
    private static final String TAG = "FileUtil";
    private static final String EXCEL_ASSETS = "excel";

    public static String getSDPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * The excel folder, made with its data and out folders if missing; "" if it cannot be made.
     * The output folder is not used here.
     */
    public static String getExcelDir(String outPutDir) {
        File dir = new File(getSDPath() + "/ZK/excel");
        new File(dir, "data").mkdirs();
        new File(dir, "out").mkdirs();
        return dir.isDirectory() ? dir.getAbsolutePath() : "";
    }

    /**
     * The folder of report folders.
     */
    public static String getFileExcelDir() {
        return getSDPath() + "/ZK/report";
    }

    /**
     * Makes and returns a new report folder named by the current time.
     */
    public static String getOutPutDir() {
        File dir = new File(getFileExcelDir() + "/" + TimeUtil.DateTimeDetailFormatter.format(new Date()));
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /**
     * Copies assets/excel/** (templates and locale files) to the excel folder. Files already
     * there are kept.
     */
    public static void initExcelFiles(Context context) {
        try {
            copyAssets(context.getAssets(), EXCEL_ASSETS, new File(getSDPath() + "/ZK/excel"));
        } catch (IOException e) {
            Log.e(TAG, "initExcelFiles: ", e);
        }
    }

    private static void copyAssets(AssetManager assets, String path, File target) throws IOException {
        String[] names = assets.list(path);
        // An asset file lists no children; a folder lists its entries.
        if (names == null || names.length == 0) {
            if (target.exists()) {
                return;
            }
            target.getParentFile().mkdirs();
            InputStream in = assets.open(path);
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            } finally {
                in.close();
                out.close();
            }
            return;
        }
        for (String name : names) {
            copyAssets(assets, path + "/" + name, new File(target, name));
        }
    }
}
