/*
 * Logs an analytics event on every broadcast it receives, then acts only on connectivity changes.
 * If the stored check-network flag is set, it clears that flag, marks isFromChangeNet and starts
 * MainActivity from the application context.
 */
package com.quanetia.attendanceassistant.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.quanetia.android.framework.base.BaseApplication;
import com.quanetia.android.framework.utils.DataAnalyticsHelper;
import com.quanetia.android.framework.utils.StartActivityUtil;
import com.quanetia.attendanceassistant.activity.MainActivity;
import com.quanetia.attendanceassistant.utils.AttenAssiSharedPreferenceUtil;

public class NetBroadcastReceiver extends BroadcastReceiver {
    /**
     * Static and only ever set to true in this class, so it stays true for the process until other
     * code resets it.
     */
    public static boolean isFromChangeNet = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        DataAnalyticsHelper.logEvent("设备管理-切换网络");
        if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            if(AttenAssiSharedPreferenceUtil.getIsCheckNetwork()) {
                // Clearing the stored flag first means later connectivity broadcasts do nothing
                // until the flag is set true again.
                AttenAssiSharedPreferenceUtil.setIsCheckNetwork(false);
                isFromChangeNet = true;
                StartActivityUtil.startActivity(BaseApplication.getInstance().getContext(), MainActivity.class);
            }
        }
    }
}
