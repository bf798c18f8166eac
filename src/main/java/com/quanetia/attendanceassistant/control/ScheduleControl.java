/*
 * Runs schedule work against the current device on a background task. Each public method shows a
 * progress dialog, connects with checkAndConnect, calls ReportFactory, and disconnects before each
 * return that follows a successful connect. Its post step closes the dialog and hands the Boolean
 * result to the activity type the context turns out to be. commitShift uploads the selected
 * shifts, renumbered from 1, plus the department or person assignments that point at them; it
 * picks the mode from the preference that loadDeviceSchedule fills from the device. loadPersonList
 * and loadDepartmentList copy device lists into local storage, and commitShift relies on
 * filterShift, sortShift and refreshMap running in that order over the shared mShift and
 * mSelectShift.
 */
package com.quanetia.attendanceassistant.control;

import android.app.Activity;
import android.content.Context;

import com.quanetia.android.framework.async.thread.AsyncTaskEmulate;
import com.quanetia.android.framework.utils.ZKLog;
import com.quanetia.android.framework.utils.ZKTools;
import com.quanetia.android.framework.view.dialog.ZKCustomDialogUtils;
import com.quanetia.attendanceassistant.R;
import com.quanetia.attendanceassistant.activity.DepartmentChoiceActivity;
import com.quanetia.attendanceassistant.activity.PersonChoiceActivity;
import com.quanetia.attendanceassistant.activity.ScheduleSettingActivity;
import com.quanetia.attendanceassistant.database.ScheduleDepartmentOperate;
import com.quanetia.attendanceassistant.database.SchedulePersonOperate;
import com.quanetia.attendanceassistant.database.ScheduleShiftOperate;
import com.quanetia.attendanceassistant.entity.ScheduleDepartment;
import com.quanetia.attendanceassistant.entity.SchedulePerson;
import com.quanetia.attendanceassistant.entity.SchedulePersonSetting;
import com.quanetia.attendanceassistant.entity.ScheduleSetting;
import com.quanetia.attendanceassistant.entity.ScheduleShift;
import com.quanetia.attendanceassistant.factory.ReportFactory;
import com.quanetia.attendanceassistant.utils.AttenAssiCommonUtil;
import com.quanetia.attendanceassistant.utils.AttenAssiSharedPreferenceUtil;
import com.quanetia.attendanceassistant.utils.ParamsSetting;
import com.quanetia.attendanceassistant.utils.UuDeviceBusiness;
import com.quanetia.coreservice.UdkHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class ScheduleControl extends BaseUuControl {

    private static final String TAG = "ScheduleControl";
    /**
     * Selected shifts copied from the caller's list, sorted by descending id and then renumbered,
     * so the shift at position i ends up with id i + 1.
     */
    private List<ScheduleShift> mShift;
    /**
     * Maps each shift's id from before renumbering to its position in mShift, letting stored
     * department and person records that still carry old ids be translated.
     */
    private HashMap<Integer, Integer> mSelectShift;
    /**
     * Added to every renumbered shift id written into an assignment record; at 0 the uploaded id
     * is the mShift position plus one.
     */
    public static final int FORM_OFFSET = 0;
    public ScheduleControl(Context context) {
        super(context);
    }

    /**
     * Uploads shifts and their assignments, then saves mAllShift locally; the Boolean result
     * drives the toast and ScheduleSettingActivity's callback.
     */
    public void commitShift(final Context mContext, final List<ScheduleShift> mAllShift) {

        // The cast requires the passed context to be an Activity.
        ZKCustomDialogUtils.show((Activity) mContext, 0);
        AsyncTaskEmulate.startAsyncTask(new AsyncTaskEmulate.PrepareCall<Void>() {
            @Override
            public Void call() {
                return null;
            }
        }, new AsyncTaskEmulate.BackgroundCall<Boolean>() {
            @Override
            public Boolean call(AsyncTaskEmulate.IProgressListener progressListener) {
                // A failed connection returns false without calling disconnect.
                if (!checkAndConnect()) {
                    return false;
                }
                // Both collections are rebuilt on every commit, so nothing from an earlier call is
                // carried over.
                mShift = new ArrayList<ScheduleShift>();
                mSelectShift = new HashMap<Integer, Integer>();
                filterShift(mAllShift);
                sortShift();
                // The map must be built here, before renumbering, because its keys have to be the
                // old ids that stored departments and persons still refer to.
                refreshMap();

                // Example: selected ids 3, 7, 5 sort to 7, 5, 3, the map becomes {7:0, 5:1, 3:2},
                // and the shifts get ids 1, 2, 3.
                for (int index = 0; index < mShift.size(); index++) {
                    ScheduleShift item = mShift.get(index);
                    item.setShiftId(index + 1);
                }

                List<ScheduleDepartment> allDept = null;
                List<ScheduleSetting> allSetting = new ArrayList<ScheduleSetting>();

                List<SchedulePersonSetting> allPersonSetting = new ArrayList<SchedulePersonSetting>();

                // A stored value of 0 means department mode; any other value assigns shifts per
                // person.
                boolean isDepartmentMode = AttenAssiSharedPreferenceUtil.getArrayFuction() == 0;
                ZKLog.d(TAG, "isDepartmentMode = "+isDepartmentMode);

                if (isDepartmentMode) {
                    allDept = ScheduleDepartmentOperate.getAllDepartment(UuDeviceBusiness.getCurrentDeviceSn());
                    ZKTools.print(allDept);
                    // Each department's old shift id becomes its new id, e.g. old 5 maps to
                    // position 1 and becomes 2; an unselected or unknown id becomes -1.
                    for (ScheduleDepartment item : allDept) {
                        Integer index = mSelectShift.get(item.getShiftId());
                        if (index != null && index >=0 ) {
                            item.setShiftId(index + 1);
                        } else {
                            item.setShiftId(-1);
                        }
                    }

                    for (ScheduleDepartment dept : allDept) {
                        // Departments whose shift was not selected are left out of the assignment
                        // list.
                        if (dept.getShiftId() < 1) {
                            continue;
                        }

                        ScheduleShift tempShift = mShift.get(dept.getShiftId() - 1);
                        // filterShift keeps only selected shifts, so this check passes for every
                        // entry in mShift.
                        if (tempShift.ismIsSelect()) {
                            ScheduleSetting ss = new ScheduleSetting();
                            ss.setDeptId((int) dept.getDeptId());
                            ss.setShiftId((int) tempShift.getShiftId() + FORM_OFFSET);
                            allSetting.add(ss);
                        }
                    }
                } else {
                    ZKLog.d(TAG, "getAllPerson start ");

                    List<SchedulePerson> allPerson =  SchedulePersonOperate.getAllPerson(UuDeviceBusiness.getCurrentDeviceSn());

                    ZKLog.d(TAG, "getAllPerson personList " + allPerson.size());
                    //数据库中id与表格中位置匹配
                    for (SchedulePerson item : allPerson) {
                        // Same old-to-new id translation as in department mode, applied to
                        // persons.
                        Integer index = mSelectShift.get(item.getShiftId());
                        if (index != null && index >=0 ) {
                            item.setShiftId(index + 1);
                        } else {
                            item.setShiftId(-1);
                        }
                    }
                    for (SchedulePerson person : allPerson) {
                        if (person.getShiftId() < 1) {
                            continue;
                        }

                        ScheduleShift tempShift = mShift.get(person.getShiftId() - 1);
                        if (tempShift.ismIsSelect()) {
                            SchedulePersonSetting ss = new SchedulePersonSetting();
                            // Persons are identified on the device by their pin2 as text.
                            ss.setPin2(String.valueOf(person.getPin2()));
                            ss.setShiftId((int) tempShift.getShiftId() +FORM_OFFSET);
                            allPersonSetting.add(ss);
                        }
                    }
                }


				// allDept is only non-null in department mode; with no departments the department
				// list upload is skipped.
				if (allDept != null && allDept.size() > 0) {

                    boolean isSucceed = true;

                    ZKLog.d(TAG, "setDepList start ");

					if (isDepartmentMode) {
                        isSucceed = ReportFactory.setDepList(allDept);
                    }


                    ZKLog.d(TAG, "setDepList end : "+isSucceed);

					// A failed department upload ends the commit before any shift is sent.
					if (!isSucceed) {
						UdkHelper.disconnect();
						return false;
					}
				}
                ZKLog.d(TAG, "setShiftList start ");

                // Shifts are sent before the assignments that refer to their new ids.
                boolean isSucceed = ReportFactory.setShiftList(mShift,false);

                ZKLog.d(TAG, "setShiftList end ");

                if (!isSucceed) {
                    UdkHelper.disconnect();
					return false;
                }


                ZKLog.d(TAG, " setPersonShiftList start");

                if (isDepartmentMode) {
                    // Only one assignment list is uploaded, matching the mode chosen above.
                    isSucceed = ReportFactory.setDeptShiftList(allSetting);
                }else{
                    isSucceed = ReportFactory.setPersonShiftList(allPersonSetting);
                }

                ZKLog.d(TAG, " setPersonShiftList end isSucceed = "+isSucceed);

                if (!isSucceed) {
                    UdkHelper.disconnect();
                    return isSucceed;
                }
                ZKLog.d(TAG, " setPersonShiftList ReportFactory.setParam start 1"+isSucceed);

                // The default shift parameter is set to 0 and retried once on failure.
                isSucceed = ReportFactory.setParam(ParamsSetting.DEFAULT_SHIFT_ID + "=0");

                ZKLog.d(TAG, " setPersonShiftList ReportFactory.setParam end 1 isSucceed = "+isSucceed);

                if(!isSucceed){
                    ZKLog.d(TAG, " setPersonShiftList ReportFactory.setParam start 2"+isSucceed);
                    // The outcome of this retry does not change the result; the commit still
                    // returns true.
                    isSucceed = ReportFactory.setParam(ParamsSetting.DEFAULT_SHIFT_ID + "=0");
                    ZKLog.d(TAG, " setPersonShiftList ReportFactory.setParam end 2 isSucceed = "+isSucceed);
                }

                // mAllShift holds the caller's objects, which keep their original ids because
                // renumbering touched only the copies in mShift.
                ScheduleShiftOperate.saveShifts(mAllShift, true, UuDeviceBusiness.getCurrentDeviceSn());
                UdkHelper.disconnect();
                return true;
            }
        }, new AsyncTaskEmulate.PostCall<Boolean>() {
            @Override
            public void handle(Boolean aBoolean) {

                // Runs after the background step and closes the dialog opened at the start.
                ZKCustomDialogUtils.cancel();

                ZKTools.toastShow(aBoolean ? R.string.str_saveSucceed : R.string.str_saveFailed);

                // Only ScheduleSettingActivity receives the result; other contexts get just the
                // toast.
                if (mContext instanceof ScheduleSettingActivity) {
                    ((ScheduleSettingActivity) mContext).onLoadDeviceScheduleComplete(aBoolean);
                }
            }
        }, null);
    }

    /**
     * Load data from device.
     */
    public void loadDeviceSchedule() {

        // Uses the context held by the control, which must be an Activity for this cast.
        ZKCustomDialogUtils.show((Activity) mContext, 0);
        AsyncTaskEmulate.startAsyncTask(new AsyncTaskEmulate.PrepareCall<Void>() {
            @Override
            public Void call() {
                return null;
            }
        }, new AsyncTaskEmulate.BackgroundCall<Boolean>() {
            @Override
            public Boolean call(AsyncTaskEmulate.IProgressListener progressListener) {
                if (!checkAndConnect()) {
                    return false;
                }
                //Load device schedule.
                String orderType = ReportFactory.getParam(ParamsSetting.ORDER_TYPE);

                // Stores the decoded order type as the mode flag that commitShift later reads to
                // choose department or person assignments.
                AttenAssiSharedPreferenceUtil.setArrayFuction(AttenAssiCommonUtil.decodeParam(orderType));

                UdkHelper.disconnect();

                return true;
            }
        }, new AsyncTaskEmulate.PostCall<Boolean>() {
            @Override
            public void handle(Boolean aBoolean) {

                ZKCustomDialogUtils.cancel();
                // The same callback as a commit is used, so the activity cannot tell a load from a
                // save by the call alone.
                if (mContext instanceof ScheduleSettingActivity) {
                    ((ScheduleSettingActivity) mContext).onLoadDeviceScheduleComplete(aBoolean);
                }
            }
        }, null);
    }

    public void loadPersonList() {

        ZKCustomDialogUtils.show((Activity) mContext, 0);
        AsyncTaskEmulate.startAsyncTask(new AsyncTaskEmulate.PrepareCall<Void>() {
            @Override
            public Void call() {
                return null;
            }
        }, new AsyncTaskEmulate.BackgroundCall<Boolean>() {
            @Override
            public Boolean call(AsyncTaskEmulate.IProgressListener progressListener) {
                if (!checkAndConnect()) {
                    return false;
                }
                // An empty or missing person list counts as failure and nothing is saved.
                List<SchedulePerson> personNew = ReportFactory.getPersonList();
                ZKLog.d(TAG,"loadPersonList After getPersonList.");
                if (ZKTools.isEmpty(personNew)) {
                    UdkHelper.disconnect();
                    return false;
                }

                ZKLog.d(TAG,"loadPersonList Start GetDeviceSnAndName");
                // Read once before the loop so every person gets the same suffix.
                String deviceSnAndName = AttenAssiSharedPreferenceUtil.getDeviceSnAndName();
                ZKLog.d(TAG,"loadPersonList End GetDeviceSnAndName");

                for (SchedulePerson item : personNew) {
                    //本地唯一编号=PIN2+"-"+设备名称
                    item.setPinAndDevicesn(item.getPin2() + "-" + deviceSnAndName );
                    // The person's device field gets the combined serial-and-name string, while
                    // the save below is keyed by the current serial alone.
                    item.setDeviceSn(deviceSnAndName);
                }

                ZKLog.d(TAG,"loadPersonList Start savePersonKeepSelect");

                // Saving with the current serial passes newly loaded persons to storage under that
                // device.
                SchedulePersonOperate.savePersonKeepSelect(personNew, UuDeviceBusiness.getCurrentDeviceSn());

                ZKLog.d(TAG,"loadPersonList End savePersonKeepSelect");

                UdkHelper.disconnect();

                return true;
            }
        }, new AsyncTaskEmulate.PostCall<Boolean>() {
            @Override
            public void handle(Boolean aBoolean) {

                ZKCustomDialogUtils.cancel();
                // Only PersonChoiceActivity is refreshed; it receives false when the connection
                // fails or the list comes back empty.
                if (mContext instanceof PersonChoiceActivity) {
                    ((PersonChoiceActivity) mContext).refreshData(aBoolean);
                }
            }
        }, null);
    }

    public void loadDepartmentList() {

        ZKCustomDialogUtils.show((Activity) mContext, 0);
        AsyncTaskEmulate.startAsyncTask(new AsyncTaskEmulate.PrepareCall<Void>() {
            @Override
            public Void call() {
                return null;
            }
        }, new AsyncTaskEmulate.BackgroundCall<Boolean>() {
            @Override
            public Boolean call(AsyncTaskEmulate.IProgressListener progressListener) {
                if (!checkAndConnect()) {
                    return false;
                }
                // An empty or missing department list counts as failure and nothing is saved.
                List<ScheduleDepartment> depNew = ReportFactory.getDepList();
                if (ZKTools.isEmpty(depNew)) {
                    UdkHelper.disconnect();
                    return false;
                }

                for (ScheduleDepartment item : depNew) {
                    // -1 marks a department with no shift; commitShift's map lookup finds no entry
                    // for it and skips the department.
                    item.setShiftId(-1);
                    item.setDeviceSn(UuDeviceBusiness.getCurrentDeviceSn());
                }

                // Departments are stored under the current serial, so commitShift's later
                // getAllDepartment call for the same serial finds them.
                ScheduleDepartmentOperate.saveDepartmentKeepSelect(depNew, UuDeviceBusiness.getCurrentDeviceSn());
                UdkHelper.disconnect();

                return true;
            }
        }, new AsyncTaskEmulate.PostCall<Boolean>() {
            @Override
            public void handle(Boolean aBoolean) {

                ZKCustomDialogUtils.cancel();
                if (mContext instanceof DepartmentChoiceActivity) {
                    ((DepartmentChoiceActivity) mContext).refreshData(aBoolean);
                }
            }
        }, null);
    }

    /**
     * Rebuilds the id-to-position map from mShift; if two shifts share an id, the later position
     * wins.
     */
    private void refreshMap() {

        if (mShift == null || mShift.size() == 0) {
            mSelectShift.clear();
            return;
        }
        mSelectShift.clear();

        for (int index = 0; index < mShift.size(); index++) {
            ScheduleShift item = mShift.get(index);
            // getShiftId is cast to int to match the map's Integer keys.
            mSelectShift.put((int) item.getShiftId(), index);
        }
    }

    /**
     * Resets mShift and fills it with copies of the selected shifts only; a null input leaves it
     * empty.
     */
    private void filterShift(List<ScheduleShift> allShift) {
        if (mShift != null) {
            mShift.clear();
        } else {
            mShift = new ArrayList<ScheduleShift>();
        }
        if(allShift!=null){
            for (ScheduleShift item : allShift) {
                if (item.ismIsSelect()) {
                    // A new object is built so the renumbering in commitShift never changes the
                    // caller's shifts.
                    ScheduleShift shift = new ScheduleShift(item.getShiftId(), item.getName(), item.getOtStartTime(), item.getOtEndTime(), item.getStartTime0(), item.getEndTime0(), item.getStartTime1(), item.getEndTime1());
                    shift.setDeviceSn(item.getDeviceSn());
                    shift.setmIsSelect(item.ismIsSelect());
                    mShift.add(shift);
                }
            }
        }
    }
    /**
     * Sorts mShift in place by descending shift id; lists of zero or one shift are left as they
     * are.
     */
    private void sortShift() {
        if (mShift.size() > 1) {
            Collections.sort(mShift, new Comparator<ScheduleShift>() {
                @Override
                public int compare(ScheduleShift lhs, ScheduleShift rhs) {
                    // Returning 1 when lhs has the smaller id puts larger ids first, e.g. 3, 7, 5
                    // become 7, 5, 3.
                    if (lhs.getShiftId() < rhs.getShiftId()) {
                        return 1;
                    } else if (lhs.getShiftId() > rhs.getShiftId()) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            });
        }
    }
}
