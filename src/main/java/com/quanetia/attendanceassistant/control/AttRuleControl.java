/*
 * Loads and saves attendance rule settings on the connected device, doing the device I/O in
 * AsyncTaskEmulate background calls behind a blocking dialog. getAttRule connects, reads the shift
 * list and five rule parameters into a map keyed by AttRuleActivity constants, disconnects and
 * hands the map to onGetAttRuleComplete. saveAttRule connects, writes through the settings
 * object's setParam, disconnects, shows the result and closes the screen. mContext must be an
 * Activity for the dialog, and must be an AttRuleActivity for getAttRule's result.
 */
package com.quanetia.attendanceassistant.control;

import android.app.Activity;
import android.content.Context;

import com.quanetia.android.framework.async.thread.AsyncTaskEmulate;
import com.quanetia.android.framework.utils.ZKTools;
import com.quanetia.android.framework.view.dialog.ZKCustomDialogUtils;
import com.quanetia.attendanceassistant.R;
import com.quanetia.attendanceassistant.activity.AttRuleActivity;
import com.quanetia.attendanceassistant.entity.ScheduleShift;
import com.quanetia.attendanceassistant.factory.ReportFactory;
import com.quanetia.attendanceassistant.utils.AttenAssiCommonUtil;
import com.quanetia.attendanceassistant.utils.ParamsSetting;
import com.quanetia.coreservice.UdkHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AttRuleControl extends BaseUuControl {
    private static final String TAG = "AttRuleControl";
    public AttRuleControl(Context mContext) {
        super(mContext);
    }

    public void getAttRule(){
         ZKCustomDialogUtils.show( (Activity) mContext , 0 );
        AsyncTaskEmulate.startAsyncTask(new AsyncTaskEmulate.PrepareCall<Void>() {
            @Override
            public Void call() {
                return null;
            }
        }, new AsyncTaskEmulate.BackgroundCall<Map<String , Object>>() {
            @Override
            public Map<String , Object> call(AsyncTaskEmulate.IProgressListener progressListener) {
                // When the connection check fails, null is passed to onGetAttRuleComplete.
                if( !checkAndConnect() ){
                    return null;
                }
                Map<String , Object> result = new HashMap<>();
                List<ScheduleShift> mshiftList = ReportFactory.getSchedule();
                if( ZKTools.isEmpty( mshiftList ) ){
                    // With no shifts, the connection is closed and the result is null, the same as
                    // a failed connection.
                    UdkHelper.disconnect();
                    return null;
                }
                result.put( AttRuleActivity.SHIFTLIST , mshiftList );//设置班次
                ParamsSetting mParamsSetting = new ParamsSetting();
                mParamsSetting.setLateMinus( getParam(ParamsSetting.LATE_MINUS) );
                mParamsSetting.setEarlyMinus(getParam( ParamsSetting.EARLY_LEAVE_MINUS ));
                mParamsSetting.setOrderType( getParam( ParamsSetting.ORDER_TYPE ) );
                // The device counts the default shift from 0 while the settings count from 1, so a
                // device value of 2 becomes shift 3.
                mParamsSetting.setDefaultShiftId( getParam(ParamsSetting.DEFAULT_SHIFT_ID) + 1);//从 0 开始这里从1 开始
                mParamsSetting.setIsWeekendWork(getParam(ParamsSetting.IS_WEEKEND_WORK ));
                result.put( AttRuleActivity.PARAMSETTING , mParamsSetting );//设置参数
                // The connection is closed only after all five parameters have been read, since
                // each getParam call reads from the device.
                UdkHelper.disconnect();
                return result;
            }
        }, new AsyncTaskEmulate.PostCall<Map<String , Object>>() {
            @Override
            public void handle(Map<String, Object> result) {
                ZKCustomDialogUtils.cancel();
                (( AttRuleActivity ) mContext).onGetAttRuleComplete( result );
            }
        }, null);
    }

    /**
     * 获取考勤报表参数
     * @param methodName     参数名称
     */
    private int getParam( String methodName ){
        // Reads the named parameter through ReportFactory and converts the raw device value to an
        // int with decodeParam.
        return AttenAssiCommonUtil.decodeParam(ReportFactory.getParam( methodName ));
    }

    /**
     * 保存 考勤规则 自定义表格
     */
    public void saveAttRule(final ParamsSetting mSetting ) {
        ZKCustomDialogUtils.show( (Activity) mContext, 0);
        AsyncTaskEmulate.startAsyncTask(new AsyncTaskEmulate.PrepareCall<Void>() {
            @Override
            public Void call() {
                return null;
            }
        }, new AsyncTaskEmulate.BackgroundCall<Boolean>() {
            @Override
            public Boolean call(AsyncTaskEmulate.IProgressListener progressListener) {
                if(( ! checkAndConnect() )){
                    return false;
                }
                boolean result = mSetting.setParam();//保存设置
                // The connection is closed after the write whether or not setParam reported
                // success.
                UdkHelper.disconnect();
                return result;
            }
        }, new AsyncTaskEmulate.PostCall<Boolean>() {
            @Override
            public void handle( Boolean isSucceed ) {
                ZKCustomDialogUtils.cancel();
                ZKTools.toastShow( isSucceed ? R.string.str_saveSucceed : R.string.str_saveFailed
                );
                // The screen is closed after both success and failure, but only when the context
                // is an AttRuleActivity.
                if( mContext instanceof AttRuleActivity ){
                    ( (AttRuleActivity )mContext ).finish();
                }
            }
        }, null);
    }
}
