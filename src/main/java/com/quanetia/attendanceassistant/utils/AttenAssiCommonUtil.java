/*
 * Builds intents to share, preview or list apps for Excel files, open a URL in a browser and open
 * Wi-Fi settings. Also parses "key=value" integer strings and checks whether Wi-Fi is connected.
 * The methods share no state. The Excel helpers all use the application/vnd.ms-excel MIME type,
 * and openExcel shows a toast instead of launching when no app can handle the intent.
 */
package com.quanetia.attendanceassistant.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.quanetia.android.framework.base.BaseApplication;
import com.quanetia.android.framework.utils.DataAnalyticsHelper;
import com.quanetia.android.framework.utils.StartActivityUtil;
import com.quanetia.android.framework.utils.ZKTools;
import com.quanetia.attendanceassistant.R;

import java.io.File;
import java.util.List;

public class AttenAssiCommonUtil {
    private static final String TAG = AttenAssiCommonUtil.class.getSimpleName();

    /**
     * 共享excel
     * @param activity
     * @param file
     */
    public static void shareExcel(Context activity, File file) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        // The authority is the package name plus ".provider", so a FileProvider with that
        // authority must be declared. The file must also lie under one of that provider's
        // configured paths, or getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setType("application/vnd.ms-excel");
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.str_sendTo)));
    }
    /**
     * 预览报表
     *
     * @param activity
     * @param excelFilePath
     */
    public static void openExcel(Activity activity, String excelFilePath) {
        DataAnalyticsHelper.logEvent("报表管理-预览报表");
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.fromFile(new File(excelFilePath)), "application/vnd.ms-excel");
        if (StartActivityUtil.isIntentAvailable(activity, intent)) {
            // Request code 1 comes back to this activity's onActivityResult once the chosen app
            // returns.
            activity.startActivityForResult(Intent.createChooser(intent,  activity.getString(R.string.str_open_info)), 1);
        } else {
            ZKTools.toastShow(R.string.str_un_install_office);
        }
    }
    

    /**
     * 返回安装的office应用信息
     *
     * @param context
     * @return
     */
    public static List<ResolveInfo> getExcelAppList(Activity context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setType("application/vnd.ms-excel");
        return StartActivityUtil.getIntentList(context, intent);
    }

    /**
     * 解析参数
     *
     * @param param
     * @return
     */
    public static int decodeParam(String param) {
        try {
            if (param == null || param.length() <= 0) {
                return 0;
            }
            String[] arr = param.split("=");
            if (arr.length < 2) {
                return 0;
            }
            int value = Integer.parseInt(arr[1]);
            Log.d(TAG, "decodeParam: " + value);
            return value;
        } catch (Exception e) {
            Log.e(TAG, "decodeParam: " + param, e);
            return 0;
        }
    }
    
    /**
     * 打开浏览器
     * @param context
     * @param uri
     */
    public static void openBrowser(Context context, final String uri) {
        Uri link = Uri.parse(uri);
        Intent intent = new Intent(Intent.ACTION_VIEW, link);
        context.startActivity(intent);
    }
    
    /**
     * wifi 是否连接
     * @return
     */
    public static boolean isWifiConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) BaseApplication.getInstance().getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the Wi-Fi network type is queried, so a device on mobile data alone reports false.
        NetworkInfo info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);//Wifi
        if (info.isConnected()) {
            return true;
        }
        return false;
    }
    
    /**
     * 跳转到wifi 设置界面
     * @param context
     */
    public static void openWiFISetting(Context context) {
        // Above API 10 the Wi-Fi settings screen opens directly; older devices fall back to the
        // general wireless settings screen.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            context.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        } else {
            context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
        }
    }
}
