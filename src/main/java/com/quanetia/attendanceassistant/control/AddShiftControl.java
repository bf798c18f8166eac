/*
 * Saves schedule shifts and reads the device language off the UI thread. Each method shows a
 * blocking dialog on mContext, runs its work in an AsyncTaskEmulate background call, and cancels
 * the dialog in the post call before acting on the Activity, so mContext has to be an Activity.
 * saveShiftPerson and saveShiftDepartment both go through saveShift with one of the two lists set
 * to null. saveShift writes the shift stamped with the current device serial and, for a new shift
 * only, assigns it to the given people or, failing that, departments.
 */
package com.quanetia.attendanceassistant.control;

import android.app.Activity;
import android.content.Context;

import com.quanetia.android.framework.async.thread.AsyncTaskEmulate;
import com.quanetia.android.framework.utils.ZKTools;
import com.quanetia.android.framework.view.dialog.ZKCustomDialogUtils;
import com.quanetia.attendanceassistant.R;
import com.quanetia.attendanceassistant.activity.AddShiftActivity;
import com.quanetia.attendanceassistant.database.ScheduleDepartmentOperate;
import com.quanetia.attendanceassistant.database.SchedulePersonOperate;
import com.quanetia.attendanceassistant.database.ScheduleShiftOperate;
import com.quanetia.attendanceassistant.entity.ScheduleShift;
import com.quanetia.attendanceassistant.factory.UdkFactory;
import com.quanetia.attendanceassistant.utils.UuDeviceBusiness;

import java.util.List;

public class AddShiftControl extends BaseUuControl {
    private static final String TAG = "AddShiftControl";

    public AddShiftControl(Context mContext) {
        super(mContext);
    }

    /**
     * 设置员工信息
     */
    public void saveShiftPerson(final ScheduleShift mShift, final boolean mIsEdit, final List<String> mPinList) {
        saveShift(mShift, mIsEdit, mPinList,null);
    }

    /**
     * 保存到部门
     */
    public void saveShiftDepartment(final ScheduleShift mShift, final boolean mIsEdit, final List<Integer> mDeptList) {
        saveShift(mShift, mIsEdit, null,mDeptList);
    }

    /**
     * 添加或修改 班次
     */
    public void saveShift(final ScheduleShift mShift, final boolean mIsEdit, final List<String> mPinList, final List<Integer> mDeptList) {
        // The cast fails with ClassCastException if the control was built with a non-Activity
        // context.
        ZKCustomDialogUtils.show((Activity) mContext, 0);
        AsyncTaskEmulate.startAsyncTask(new AsyncTaskEmulate.PrepareCall<Void>() {
            @Override
            public Void call() {
                return null;
            }
        }, new AsyncTaskEmulate.BackgroundCall<Boolean>() {
            @Override
            public Boolean call(AsyncTaskEmulate.IProgressListener progressListener) {
                //设置设备 sn
                mShift.setDeviceSn(UuDeviceBusiness.getCurrentDeviceSn());
                // The composite key joins shift id and device serial with a dash; shift id 5 gives
                // "5-" followed by the serial, so the same shift id on different devices gets
                // separate keys.
                mShift.setIdAndDeviceSn(mShift.getShiftId() + "-" + UuDeviceBusiness.getCurrentDeviceSn());
                ScheduleShiftOperate.saveShift(mShift);
                // In edit mode only the shift row itself is saved; existing person or department
                // assignments stay as they are.
                if (mIsEdit) {//编辑模式保存完不需要操作
                    return true;
                }
                // A non-empty person list takes precedence and the department list is then
                // ignored; if both are empty or null, only the shift is stored.
                if (!ZKTools.isEmpty(mPinList)) {//设置给个人信息
                    // The shift id is narrowed to int for the assignment tables.
                    SchedulePersonOperate.updateWithPinSn(mPinList, ( int ) mShift.getShiftId(), UuDeviceBusiness.getCurrentDeviceSn());
                } else if (!ZKTools.isEmpty(mDeptList)) {//设置给部门
                    ScheduleDepartmentOperate.updateWithDeptId(mDeptList, ( int ) mShift.getShiftId(), UuDeviceBusiness.getCurrentDeviceSn());
                }
                return true;
            }
        }, new AsyncTaskEmulate.PostCall<Boolean>() {
            @Override
            public void handle(Boolean isSucceed) {
                ZKCustomDialogUtils.cancel();
                // The activity is finished after the toast whatever the result, so the user
                // returns to the previous screen either way.
                ZKTools.toastShow(isSucceed ? R.string.str_saveSucceed : R.string.str_saveFailed);
                ( ( Activity ) mContext ).finish();
            }
        }, null);
    }
    /**
     * Reads the device's "Language" parameter in the background and passes it to setLanguage only
     * when mContext is an AddShiftActivity.
     */
    public void getLanguage() {
        ZKCustomDialogUtils.show((Activity) mContext, 0);
        AsyncTaskEmulate.startAsyncTask(new AsyncTaskEmulate.PrepareCall<Void>() {
            @Override
            public Void call() {
                return null;
            }
        }, new AsyncTaskEmulate.BackgroundCall<String>() {
            @Override
            public String call(AsyncTaskEmulate.IProgressListener progressListener) {
                return UdkFactory.getDeviceParam("Language");//获取语言
            }
        }, new AsyncTaskEmulate.PostCall<String>() {
            @Override
            public void handle(String language) {
                ZKCustomDialogUtils.cancel();
                if (mContext != null && mContext instanceof AddShiftActivity) {
                    (( AddShiftActivity ) mContext).setLanguage(language);
                }
            }
        }, null);
    }

    /**
     * Runs the same dialog, toast and finish sequence as saveShift with a background step that
     * returns true, so the success message is shown and the activity closes.
     */
    public void saveShift2Add(final ScheduleShift mShift, final boolean mIsEdit, final List<String> mPinList) {
        ZKCustomDialogUtils.show((Activity) mContext, 0);
        AsyncTaskEmulate.startAsyncTask(new AsyncTaskEmulate.PrepareCall<Void>() {
            @Override
            public Void call() {
                return null;
            }
        }, new AsyncTaskEmulate.BackgroundCall<Boolean>() {
            @Override
            public Boolean call(AsyncTaskEmulate.IProgressListener progressListener) {
                return true;
            }
        }, new AsyncTaskEmulate.PostCall<Boolean>() {
            @Override
            public void handle(Boolean isSucceed) {
                ZKCustomDialogUtils.cancel();
                ZKTools.toastShow(isSucceed ? R.string.str_saveSucceed : R.string.str_saveFailed);
                ((Activity) mContext).finish();
            }
        }, null);
    }
}
