/*
 * Appends timestamped lines to one log file under ZK/log on the SD card, opening and closing the
 * file on each call so that every line is written before the method returns.
 */
package com.quanetia.attendanceassistant.utils;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Writes log lines to ZK/log/crash.log on the SD card.
 */
public class SdcardLogTools {
    private static final String TAG = "SdcardLogTools";

    public static final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Appends one line, the time then the message.
     */
    public static synchronized void saveCrashInfo2File(String info) {
        File dir = new File(FileUtil.getSDPath() + "/ZK/log");
        // mkdirs makes ZK and ZK/log when they are missing and only returns false when they
        // already exist.
        dir.mkdirs();
        try {
            // The true flag opens the file for appending, so earlier lines are kept, and the file
            // is made if it is missing.
            FileWriter writer = new FileWriter(new File(dir, "crash.log"), true);
            try {
                writer.write(formatter.format(new Date()) + " " + info + "\n");
            } finally {
                writer.close();
            }
        } catch (IOException e) {
            // A failed write is only logged to logcat, and the caller never learns of it.
            Log.e(TAG, "saveCrashInfo2File: ", e);
        }
    }
}
