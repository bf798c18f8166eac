package com.quanetia.attendanceassistant.utils;

import android.content.Context;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Locale and text checks.
 */
public class SystemUtils {

    private static final Pattern CHINESE = Pattern.compile("[\\u4e00-\\u9fa5]");
    private static final String IP_PART = "(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)";
    private static final Pattern IP_ADDRESS = Pattern.compile(IP_PART + "(\\." + IP_PART + "){3}");

    /**
     * True when the context's locale language is Chinese ("zh").
     */
    public static boolean isChinese(Context context) {
        return "zh".equals(context.getResources().getConfiguration().locale.getLanguage());
    }

    /**
     * A dotted quad with each part 0-255, such as "192.168.1.201".
     */
    public static boolean isIPAddress(String ip) {
        return ip != null && IP_ADDRESS.matcher(ip).matches();
    }

    public static boolean isContainChinese(String text) {
        return text != null && CHINESE.matcher(text).find();
    }

    /**
     * The number of Chinese characters in the text.
     */
    public static int chineseCounts(String text) {
        int count = 0;
        if (text == null) {
            return count;
        }
        Matcher matcher = CHINESE.matcher(text);
        while (matcher.find()) {
            count++;
        }
        return count;
    }
}
