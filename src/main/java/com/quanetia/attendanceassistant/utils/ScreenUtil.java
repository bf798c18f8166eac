package com.quanetia.attendanceassistant.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class ScreenUtil {
    /**
     * 将密度dip单位的值转换为像素值
     * @param context 上下文
     * @param value 密度值
     * @return 像素值
     */
    public static int getSizeOfDip(Context context, int value) {
        // Adding 0.5 before the int cast rounds to nearest for non-negative values. At density
        // 1.5, 10 dp gives 15 px and 3 dp gives 4.5, which becomes 5.
        return (int) (value * getScreenDensity(context) + 0.5);
    }

    /**
     * 将密度dip单位的值转换为像素值
     * @param context 上下文
     * @param value 密度值
     * @return 像素值
     */
    public static int getSizeOfDip(Context context, float value) {
        return (int) (value * getScreenDensity(context) + 0.5);
    }

    /**
     * 获取屏幕像素密度
     * @param context
     * @return
     */
    public static float getScreenDensity(Context context) {
        // Density is read again from the default display on every call.
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getMetrics(metrics);
        return metrics.density;
    }
}
