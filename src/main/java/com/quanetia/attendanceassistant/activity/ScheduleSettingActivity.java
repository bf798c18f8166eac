/*
 * Shows the shifts stored for the current device and lets the user add, edit, delete and select
 * them, then submit the selected ones. setValue asks ScheduleControl to load the device's
 * schedule, and onLoadDeviceScheduleComplete either reloads the list or closes the screen. Each
 * onResume reads the shifts again from ScheduleShiftOperate, so changes made in AddShiftActivity
 * show up on return. Deleting a shift also clears that shift from the department and person tables
 * before the list is refreshed.
 */
package com.quanetia.attendanceassistant.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.quanetia.android.framework.base.BaseActivity;
import com.quanetia.android.framework.utils.DataAnalyticsHelper;
import com.quanetia.android.framework.utils.StartActivityUtil;
import com.quanetia.android.framework.utils.ZKTools;
import com.quanetia.attendanceassistant.R;
import com.quanetia.attendanceassistant.adapter.AttendanceRuleAdapter;
import com.quanetia.attendanceassistant.control.ScheduleControl;
import com.quanetia.attendanceassistant.database.ScheduleDepartmentOperate;
import com.quanetia.attendanceassistant.database.SchedulePersonOperate;
import com.quanetia.attendanceassistant.database.ScheduleShiftOperate;
import com.quanetia.attendanceassistant.entity.ScheduleShift;
import com.quanetia.attendanceassistant.utils.UuDeviceBusiness;

import java.util.ArrayList;
import java.util.List;

public class ScheduleSettingActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "ScheduleSettingActivity";
    private RecyclerView recyclerView;
    private AttendanceRuleAdapter mAdapter;
    private ScheduleControl mScheduleControl;

    @Override
    protected int loadLayout() {
        return R.layout.activity_schedule_setting;
    }

    @Override
    protected void setView() {
        findViewById(R.id.attendance_rule).setOnClickListener(this);
        findViewById(R.id.commit_rule_btn).setOnClickListener(this);
        recyclerView = (RecyclerView) findViewById(R.id.attendance_rule_rv);
    }

    @Override
    protected void setValue() {
        setTitleAndReturnText(R.string.str_schdecule,R.string.str_workbench);
        setRightImg(R.drawable.scheduling_ico_add_white);
        setIsShowWarnText(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        mAdapter = new AttendanceRuleAdapter(mContext);
        recyclerView.setAdapter(mAdapter);
        mScheduleControl = new ScheduleControl(mContext);
        // The list stays whatever the database holds until onLoadDeviceScheduleComplete reports a
        // result.
        mScheduleControl.loadDeviceSchedule();
    }

    @Override
    protected void setListener() {
        mAdapter.setClickCallback(mAttRuleClickCallback);

    }

    /**
     * Edit, delete and plain row taps each close any swiped-open row first, so no stale edit or
     * delete buttons stay visible.
     */
    private AttendanceRuleAdapter.AttRuleClickCallback mAttRuleClickCallback = new AttendanceRuleAdapter.AttRuleClickCallback() {
        @Override
        public void onItemClick(final int position) {
            mAdapter.closeAllItems();
        }

        @Override
        public void onEditClick(int position) {
            mAdapter.closeAllItems();
            // getItem returns null for a position past the list end, for example after a refresh
            // shrank the list.
            ScheduleShift shift = mAdapter.getItem(position);
            if (shift == null) {
                return;
            }
            Intent intent = new Intent(mContext, AddShiftActivity.class);
            // The shift id is narrowed to int because AddShiftActivity.KEY_ID is also used with -1
            // to mean a new shift.
            intent.putExtra(AddShiftActivity.KEY_ID, (int) shift.getShiftId());
            if (mAdapter != null && mAdapter.getList() != null) {
                // AddShiftActivity gets the names of all listed shifts, including the one being
                // edited. The same list is built again for the add button below.
                ArrayList<String> shiftList = new ArrayList<>();
                for (ScheduleShift s : mAdapter.getList()) {
                    shiftList.add(s.getName());
                }
                intent.putStringArrayListExtra(AddShiftActivity.SHIFT_LIST,shiftList);
            }


            startActivity(intent);
        }

        @Override
        public void onDeleteClick(int position) {
            mAdapter.closeAllItems();
            deleteShift(position);
        }
    };

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()){
            case R.id.commit_rule_btn:
                commitShift();
                break;
            case R.id.attendance_rule:
                DataAnalyticsHelper.logEvent("考勤规则-编辑考勤规则");
                StartActivityUtil.startActivity(this,AttRuleActivity.class);
                break;
            case R.id.right_layout:
                // The next free id is checked before opening the editor. With `>`, an id equal to
                // MAX_SHIFTS is allowed: with a cap of 10, id 10 passes and id 11 shows the limit
                // toast.
                int newId = ScheduleShiftOperate.getNewShiftId(UuDeviceBusiness.getCurrentDeviceSn());
                if (newId > ScheduleShiftOperate.MAX_SHIFTS) {
                    ZKTools.toastShow(R.string.err_max_shifts);
                    return;
                }
                Intent intent = new Intent(mContext, AddShiftActivity.class);
                // -1 tells AddShiftActivity to create a shift rather than edit one.
                intent.putExtra(AddShiftActivity.KEY_ID, -1);
                if (mAdapter != null && mAdapter.getList() != null) {
                    ArrayList<String> shiftList = new ArrayList<>();
                    for (ScheduleShift shift : mAdapter.getList()) {
                        shiftList.add(shift.getName());
                    }
                    intent.putStringArrayListExtra(AddShiftActivity.SHIFT_LIST,shiftList);
                }
                startActivity(intent);
                break;
        }

    }

    private void commitShift(){
        List<ScheduleShift> list = mAdapter.getList();
        // Submitting needs at least one shift marked through the adapter's select toggles; an
        // empty or null list is refused the same way.
        if (ZKTools.isEmpty(list)|| mAdapter.getSelectCount() == 0) {
            ZKTools.toastShow(R.string.str_choiceShiftFirst);
            return;
        }
        DataAnalyticsHelper.logEvent("排班管理-提交班次");
        // The full list goes to ScheduleControl, unselected shifts included, and each shift
        // carries its own select flag.
        mScheduleControl.commitShift(mContext,list);
    }

    private void deleteShift(int position) {
        ScheduleShift shift = mAdapter.getItem(position);
        if(shift == null){
            return;
        }
        // The row is deleted first. The clears that follow use the id still held by the in-memory
        // shift, and they unassign every department and person of this device on that shift.
        ScheduleShiftOperate.deleteShift(shift);
        ScheduleDepartmentOperate.clearShift((int) shift.getShiftId(),UuDeviceBusiness.getCurrentDeviceSn());
        SchedulePersonOperate.clearShift((int) shift.getShiftId(),UuDeviceBusiness.getCurrentDeviceSn());
        refreshData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen as well as on first show, so edits made elsewhere are
        // reloaded from the database.
        refreshData();
    }

    private void refreshData() {
        List<ScheduleShift> shifts = ScheduleShiftOperate.getShifts(UuDeviceBusiness.getCurrentDeviceSn());
        ZKTools.print(shifts);
        mAdapter.refresh(shifts);
    }

    /**
     * Failure shows an error toast and closes the screen, since there is no schedule to show.
     */
    public void onLoadDeviceScheduleComplete(Boolean isSuccess) {
        if (isSuccess) {
            refreshData();
        } else {
            ZKTools.toastShow(R.string.uuBindError0005);
            finish();
        }
    }
}
