/*
 * Screen for creating or editing one scheduling shift for the current device. The base class hooks
 * load the layout and bind the rows. setValue then builds the controller, starts in easy mode and
 * calls initData, which either reserves a new shift id or loads the shift named by the KEY_ID
 * extra. Row clicks open a name dialog, a time picker, or the department or person chooser, whose
 * results return through onActivityResult. Tapping the right layout runs checkAndSave, which
 * copies the validated form into mShift and hands it to AddShiftControl to store either
 * departments or persons, depending on which row is visible.
 */
package com.quanetia.attendanceassistant.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;
import com.quanetia.android.framework.base.BaseActivity;
import com.quanetia.android.framework.utils.DataAnalyticsHelper;
import com.quanetia.android.framework.utils.ZKTools;
import com.quanetia.android.framework.view.SettingItemArrow;
import com.quanetia.android.framework.view.dialog.DialogCallback;
import com.quanetia.android.framework.view.dialog.DialogInfo;
import com.quanetia.android.framework.view.dialog.ZKCustomDialogUtils;
import com.quanetia.attendanceassistant.R;
import com.quanetia.attendanceassistant.control.AddShiftControl;
import com.quanetia.attendanceassistant.database.ScheduleDepartmentOperate;
import com.quanetia.attendanceassistant.database.SchedulePersonOperate;
import com.quanetia.attendanceassistant.database.ScheduleShiftOperate;
import com.quanetia.attendanceassistant.entity.ScheduleShift;
import com.quanetia.attendanceassistant.entity.UuDevice;
import com.quanetia.attendanceassistant.utils.AttenAssiSharedPreferenceUtil;
import com.quanetia.attendanceassistant.utils.SystemUtils;
import com.quanetia.attendanceassistant.utils.UuDeviceBusiness;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class AddShiftActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra with the id of the shift to edit; if it is absent, initData reads -1 and
     * creates a new shift.
     */
    public static final String KEY_ID = "ID";
    /**
     * checkAndSave uses these names to reject duplicates; the list may be null when the extra is
     * missing.
     */
    public static final String SHIFT_LIST = "shiftList";//班次名称集合
    private static final String TAG = "AddShiftActivity";
    /**
     * Person picks for a new shift only: they are filled from the chooser's result, sent back to
     * it on the next visit, and passed to saveShiftPerson.
     */
    private ArrayList<String> pinSnList = new ArrayList<String>();
    /**
     * Department picks for a new shift, handled the same way as pinSnList but passed to
     * saveShiftDepartment.
     */
    private ArrayList<Integer> deptIdList = new ArrayList<Integer>();
    private SettingItemArrow mShiftName, mShiftStartOne, mShiftEndOne, mShiftStartTwo, mShiftEndTwo, mShiftOverStart, mShiftOverEnd, mModeSwitch, mAttDept, mPersonSchedule;
    /**
     * mIsEasy true means a single work period, with the second start and end rows hidden; mIsEdit
     * true means an existing shift was loaded.
     */
    private boolean mIsEdit, mIsEasy;
    private ScheduleShift mShift;
    /**
     * The time row that the open picker's callback writes into.
     */
    private SettingItemArrow mCurrentItem;
    private AddShiftControl mControl;
    private ArrayList<String> shiftNameList;
    /**
     * Name of the edited shift at load time, so keeping its own name is not flagged as a
     * duplicate.
     */
    private String orgName;
    /**
     * Stays null until the current device reports a value or setLanguage() is called.
     */
    private String language;


    private static final int REQUEST_CODE_DEPARTMENT_CHOICE = 7878;
    private static final int REQUEST_CODE_PERSON_SCHEDULE = 100;


    @Override
    protected int loadLayout() {
        return R.layout.activity_add_shift;
    }

    @Override
    protected void setView() {
        mShiftName = (SettingItemArrow) findViewById(R.id.shift_name);
        mShiftStartOne = (SettingItemArrow) findViewById(R.id.shift_start_one);
        mShiftEndOne = (SettingItemArrow) findViewById(R.id.shift_end_one);
        mShiftStartTwo = (SettingItemArrow) findViewById(R.id.shift_start_two);
        mShiftEndTwo = (SettingItemArrow) findViewById(R.id.shift_end_two);
        mShiftOverStart = (SettingItemArrow) findViewById(R.id.shift_over_start);
        mShiftOverEnd = (SettingItemArrow) findViewById(R.id.shift_over_end);
        mModeSwitch = (SettingItemArrow) findViewById(R.id.shift_mode_switch);
        mAttDept = (SettingItemArrow) findViewById(R.id.shift_att_dept);
        mPersonSchedule = (SettingItemArrow) findViewById(R.id.shift_person_schedule);
    }

    @Override
    protected void setValue() {
        mControl = new AddShiftControl(AddShiftActivity.this);
        ScheduleDepartmentOperate.cleanAllDeptSelect(UuDeviceBusiness.getCurrentDeviceSn());
        setTitleAndReturnText(R.string.str_addShift, R.string.str_schdecule);
        setRightLayout(R.string.str_save);
        // Easy mode is set before initData so that, when editing, initData can switch to two
        // periods from the stored shift.
        setMode(true);
        initData();
        setIsShowWarnText(false);
        UuDevice currentDevice = UuDeviceBusiness.getCurrentDevice();
        if (null != currentDevice) {
            language = currentDevice.getLanguage();
            // When the device record has no language, the controller is asked to fetch it; until
            // then the Chinese-name check in checkAndSave is skipped.
            if (TextUtils.isEmpty(language)) {
                mControl.getLanguage();
            }
        }
    }

    @Override
    protected void setListener() {
        mShiftName.setOnClickListener(this);
        mShiftStartOne.setOnClickListener(this);
        mShiftEndOne.setOnClickListener(this);
        mShiftStartTwo.setOnClickListener(this);
        mShiftEndTwo.setOnClickListener(this);
        mShiftOverStart.setOnClickListener(this);
        mShiftOverEnd.setOnClickListener(this);
        mModeSwitch.setOnClickListener(this);
        mAttDept.setOnClickListener(this);
        mPersonSchedule.setOnClickListener(this);
    }

    /**
     * Easy mode relabels the first pair as plain start and end, hides the second pair, and makes
     * the switch row offer the other mode.
     */
    private void setMode(boolean easyMode) {
        mIsEasy = easyMode;
        mShiftStartOne.setText(getString(easyMode ? R.string.str_workStart : R.string.str_workStartOne));
        mShiftEndOne.setText(getString(easyMode ? R.string.str_workEnd : R.string.str_workEndOne));
        mShiftStartTwo.setVisibility(easyMode ? View.GONE : View.VISIBLE);
        mShiftEndTwo.setVisibility(easyMode ? View.GONE : View.VISIBLE);
        mModeSwitch.setText(easyMode ? R.string.str_switch2Two : R.string.str_switch2One);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.right_layout:
                DataAnalyticsHelper.logEvent("排班管理-保存班次");
                checkAndSave();
                break;
            case R.id.shift_name:
                editName();
                break;
            case R.id.shift_att_dept:
                // A name is required before choosing departments; for a new shift the picks so far
                // are sent along, while edit mode relies on the shift id alone.
                if (mShiftName != null && TextUtils.isEmpty(mShiftName.getDescriptionText())) {
                    ZKTools.toastShow(R.string.str_inputName);
                } else {
                    Intent intent = new Intent(mContext, DepartmentChoiceActivity.class);
                    intent.putExtra("shiftId", (int) mShift.getShiftId());
                    intent.putExtra("isEdit", mIsEdit);
                    if (!mIsEdit) {
                        intent.putIntegerArrayListExtra(DepartmentChoiceActivity.SELECTDEPTID, deptIdList);
                    }
                    startActivityForResult(intent, REQUEST_CODE_DEPARTMENT_CHOICE);
                }
                break;
            case R.id.shift_person_schedule:
                if (mShiftName != null && TextUtils.isEmpty(mShiftName.getDescriptionText())) {
                    ZKTools.toastShow(R.string.str_inputName);
                } else {
                    Intent intent = new Intent(mContext, PersonChoiceActivity.class);
                    intent.putExtra("shiftId", (int) mShift.getShiftId());
                    intent.putExtra("isEdit", mIsEdit);
                    if (!mIsEdit) {
                        intent.putStringArrayListExtra(PersonChoiceActivity.SELECTPINSN, pinSnList);
                    }
                    startActivityForResult(intent, REQUEST_CODE_PERSON_SCHEDULE);
                }
                break;
            case R.id.shift_mode_switch:
                setMode(!mIsEasy);
                break;
            default:
                // Any other setting row reaching here is one of the six time rows, which all open
                // the picker.
                if (v instanceof SettingItemArrow) {
                    setTime((SettingItemArrow) v);
                }
                break;
        }
    }

    /**
     * setting time
     *
     * @param v
     */
    private void setTime(final SettingItemArrow v) {
        // The row is stored in a field because the picker callback writes its result there later.
        mCurrentItem = v;
        Calendar mCalendar = Calendar.getInstance();
        TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(RadialPickerLayout view,
                                          int hourOfDay, int minute, int second) {
                        Log.d(TAG, "onTimeSet: " + hourOfDay);
                        Log.d(TAG, "onTimeSet: " + minute);
                        // A fixed locale keeps the stored form as two-digit hour and minute, for
                        // example 7 and 5 become "07:05".
                        mCurrentItem.setDescriptionText(String.format(Locale.CHINA, "%02d:%02d", hourOfDay, minute));
                    }
                }, getTime(v, true), getTime(v, false), true);
        timePickerDialog.setAccentColor(getResources().getColor(R.color.green));
        timePickerDialog.show(getFragmentManager(), "TimePickerDialog ");
    }

    /**
     * get hour/min of time
     *
     * @param v   current SettingItemArrow
     * @param isH Whether it is an hour value
     * @return the hour or minute, or 0 if it cannot be read
     */
    private int getTime(View v, boolean isH) {
        // Falls back to 0 for non-rows, empty text and unparsable text. The unset label "Unset"
        // fails parseInt, and a text with no colon throws on split[1]; both end up as 0.
        if (!(v instanceof SettingItemArrow)) {
            return 0;
        }
        String time = ((SettingItemArrow) v).getDescriptionText();
        if (TextUtils.isEmpty(time)) {
            return 0;
        }
        String[] split = time.split(":");
        try {
            return isH ? Integer.parseInt(split[0]) : Integer
                    .parseInt(split[1]);
        } catch (Exception e) {
            return 0;
        }
    }

    private void initData() {
        // -1 marks a new shift; zero or a positive id loads an existing one.
        int shiftId = getIntent().getIntExtra(KEY_ID, -1);
        shiftNameList = getIntent().getStringArrayListExtra(SHIFT_LIST);
        if (shiftId < 0) {
            // When the next free id is above MAX_SHIFTS, the screen closes, and the return skips
            // the rest of the setup.
            if (ScheduleShiftOperate.getNewShiftId(UuDeviceBusiness.getCurrentDeviceSn()) > ScheduleShiftOperate.MAX_SHIFTS) {
                ZKTools.toastShow(R.string.err_max_shifts);
                finish();
                return;
            }
            mShift = new ScheduleShift();
            mShift.setShiftId(ScheduleShiftOperate.getNewShiftId(UuDeviceBusiness.getCurrentDeviceSn()));
            mIsEdit = false;
            // mShift and its id must exist first, because fillDefaultData counts selections by
            // that id.
            fillDefaultData();
        } else {
            mIsEdit = true;
            ScheduleShift shift = ScheduleShiftOperate.getShift(shiftId, UuDeviceBusiness.getCurrentDeviceSn());
            fillData(shift);
            setTitleAndReturnText(R.string.str_editShift, R.string.str_schdecule);
            // Read after fillData, since fillData is what assigns mShift.
            orgName = mShift.getName();
            // Shifts stored with two periods per day open in full mode.
            setMode(!mShift.isTwoTimeADay());
        }

    }


    /**
     * Validate the input and save data
     */
    private void checkAndSave() {
        // Starts from cleanData() on mShift, then copies each form value in, stopping with a toast
        // at the first invalid field.
        mShift.cleanData();
        mShift.setName(mShiftName.getDescriptionText());
        if (TextUtils.isEmpty(mShift.getName())) {
            ZKTools.toastShow(R.string.str_inputName);
            return;
        }
        // 判断是否存在中文字符
        if (language != null && !language.equals(String.valueOf(83)) && SystemUtils.isContainChinese(mShift.getName())) {
            ZKTools.toastShow(R.string.str_error_inputName);
            return;
        }
        //判断班次名称是否重复
        if (null != shiftNameList && shiftNameList.size() > 0) {
            for (String name : shiftNameList) {
                // A match is rejected unless this is an edit and the match is the shift's own
                // name. Editing "Day" and keeping "Day" passes; a new shift named "Day" fails.
                if (mShift.getName().equals(name) && (!mIsEdit || orgName == null || !orgName.equals(name))) {
                    ZKTools.toastShow(R.string.str_error_shift_namerepeat);
                    return;
                }

            }
        }

        String startOne = mShiftStartOne.getDescriptionText();
        String endOne = mShiftEndOne.getDescriptionText();
        // The placeholder label counts as missing, the same as empty text.
        if (startOne.length() <= 0 || startOne.equals(getString(R.string.str_unSet))) {
            ZKTools.toastShow(mIsEasy ? R.string.str_workStart_error : R.string.str_workStartOne_error);
            return;
        }
        if (endOne.length() <= 0 || endOne.equals(getString(R.string.str_unSet))) {
            ZKTools.toastShow(mIsEasy ? R.string.str_workEnd_error : R.string.str_workEndOne_error);
            return;
        }
        mShift.setStartTime0(startOne);
        mShift.setEndTime0(endOne);

        String startTwo = mShiftStartTwo.getDescriptionText();
        String endTwo = mShiftEndTwo.getDescriptionText();
        // The second pair is validated only in two-period mode but is always copied; easy mode
        // overwrites it below.
        if (!mIsEasy) {
            if (startTwo.length() <= 0 || startTwo.equals(getString(R.string.str_unSet))) {
                ZKTools.toastShow(R.string.str_workStartTwo_error);
                return;
            }
            if (endTwo.length() <= 0 || endTwo.equals(getString(R.string.str_unSet))) {
                ZKTools.toastShow(R.string.str_workEndTwo_error);
                return;
            }
        }
        mShift.setStartTime1(startTwo);
        mShift.setEndTime1(endTwo);

        mShift.setOtStartTime(mShiftOverStart.getDescriptionText());
        mShift.setOtEndTime(mShiftOverEnd.getDescriptionText());
        Log.d(TAG, "checkAndSave: " + mShift.toString());
        // In easy mode, the hidden rows' leftover values are replaced with the unset label so they
        // are never saved.
        if (mIsEasy) {
            mShift.setStartTime1(
                    getString(R.string.str_unSet));
            mShift.setEndTime1(getString(R.string.str_unSet));
        }

        // The whole time set must pass mShift.checkAvailable() before anything is stored.
        if (!mShift.checkAvailable()) {
            ZKTools.toastShow(R.string.str_timezone_error);
            return;
        }
        save();
    }


    /**
     * The visible row, set from getArrayFuction() in fillDefaultData()/fillData(), decides whether
     * departments or persons are saved.
     */
    private void save() {
        if (mAttDept.getVisibility() == View.VISIBLE) {
            mControl.saveShiftDepartment(mShift, mIsEdit, deptIdList);

        } else {
            mControl.saveShiftPerson(mShift, mIsEdit, pinSnList);
        }

    }

    private void editName() {
        DialogInfo dialogInfo = new DialogInfo();
        dialogInfo.setmRightText(getString(R.string.str_ok));
        dialogInfo.setmLeftText(getString(R.string.str_cancel));
        dialogInfo.setmDialogTitle(getString(R.string.str_shiftName));
        dialogInfo.setmDialogStyle(4);
        ZKCustomDialogUtils.show(mContext, dialogInfo, new DialogCallback() {


            @Override
            public void onInputConfirm(final String name) {
                // The length check adds SystemUtils.chineseCounts(name) to the raw length, so 20
                // characters with a count of 4 give 24, which is over 23 and is rejected.
                if ((name.length() + SystemUtils.chineseCounts(name)) > 23) {
                    ZKTools.toastShow(R.string.str_shiftNameTooLong);
                } else {
                    super.onInputConfirm(name);
                    mShiftName.setDescriptionText(name);
                }
            }

            @Override
            public void onNegative() {
                super.onNegative();
            }
        });

        // The input field is reached through the static dialog, so this must run after show(); the
        // 23-character filter caps only raw length, and the weighted check above handles the rest.
        EditText editText = (EditText) ZKCustomDialogUtils.dialog.findViewById(R.id.dialog_message);
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(23)});
        String shiftName = mShiftName.getDescriptionText();
        editText.setText(shiftName);
        editText.setHint(R.string.str_shift_name);
        if (shiftName != null && shiftName.length() > 0) {
            // Puts the cursor at the end of the prefilled name.
            editText.setSelection(shiftName.length());
        }
    }

    private void fillDefaultData() {
        // Every time row starts as the unset label, which checkAndSave treats as missing for the
        // work periods.
        mShiftStartOne.setDescriptionText(R.string.str_unSet);
        mShiftEndOne.setDescriptionText(R.string.str_unSet);
        mShiftStartTwo.setDescriptionText(R.string.str_unSet);
        mShiftEndTwo.setDescriptionText(R.string.str_unSet);
        mShiftOverStart.setDescriptionText(R.string.str_unSet);
        mShiftOverEnd.setDescriptionText(R.string.str_unSet);

        // An array function of 0 selects department mode; otherwise persons are scheduled, and
        // only the matching row is shown.
        if (AttenAssiSharedPreferenceUtil.getArrayFuction() == 0) {
            // clearShift runs for the fresh id before counting, so the "chosen" count shown is
            // taken after that call.
            ScheduleDepartmentOperate.clearShift((int) mShift.getShiftId(), UuDeviceBusiness.getCurrentDeviceSn());
            int selectDeptCount = ScheduleDepartmentOperate.selectDeptCount((int) mShift.getShiftId(), UuDeviceBusiness.getCurrentDeviceSn());
            mAttDept.setDescriptionText(getString(R.string.str_chosen) + selectDeptCount);
            mAttDept.setVisibility(View.VISIBLE);
            mPersonSchedule.setVisibility(View.GONE);

        } else {
            SchedulePersonOperate.clearShift((int) mShift.getShiftId(), UuDeviceBusiness.getCurrentDeviceSn());
            int selectPersonCount = SchedulePersonOperate.selectPersonCount((int) mShift.getShiftId(), UuDeviceBusiness.getCurrentDeviceSn());
            mPersonSchedule.setDescriptionText(getString(R.string.str_chosen) + selectPersonCount);
            mAttDept.setVisibility(View.GONE);
            mPersonSchedule.setVisibility(View.VISIBLE);
        }
    }


    private void fillData(ScheduleShift shift) {
        mShift = shift;
        mShiftName.setDescriptionText(shift.getName());
        // The first pair is shown as stored; the others may hold an unset label and are mapped to
        // the current language.
        mShiftStartOne.setDescriptionText(shift.getStartTime0());
        mShiftEndOne.setDescriptionText(shift.getEndTime0());
        // Stored unset labels may be in either language; mapping them to the current locale lets
        // the str_unSet comparisons in checkAndSave() match.
        mShiftStartTwo.setDescriptionText(getRightLocalName(shift.getStartTime1()));
        mShiftEndTwo.setDescriptionText(getRightLocalName(shift.getEndTime1()));
        mShiftOverStart.setDescriptionText(getRightLocalName(shift.getOtStartTime()));
        mShiftOverEnd.setDescriptionText(getRightLocalName(shift.getOtEndTime()));
        // Same mode choice as fillDefaultData, but the stored selection is kept and only counted.
        if (AttenAssiSharedPreferenceUtil.getArrayFuction() == 0) {
            int selectDeptCount = ScheduleDepartmentOperate.selectDeptCount((int) mShift.getShiftId(), UuDeviceBusiness.getCurrentDeviceSn());
            mAttDept.setDescriptionText(getString(R.string.str_chosen) + selectDeptCount);
            mAttDept.setVisibility(View.VISIBLE);
            mPersonSchedule.setVisibility(View.GONE);
        } else {
            int selectPersonCount = SchedulePersonOperate.selectPersonCount((int) mShift.getShiftId(), UuDeviceBusiness.getCurrentDeviceSn());
            mPersonSchedule.setDescriptionText(getString(R.string.str_chosen) + selectPersonCount);
            mAttDept.setVisibility(View.GONE);
            mPersonSchedule.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled choices are ignored, so earlier picks and counts stay as they were.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_PERSON_SCHEDULE:
                // In edit mode, the count is read back from the database by shift id; for a new
                // shift, the returned list is kept for save and its size is shown.
                if (mIsEdit) {
                    int selectPersonCount = SchedulePersonOperate.selectPersonCount((int) mShift.getShiftId(), UuDeviceBusiness.getCurrentDeviceSn());
                    mPersonSchedule.setDescriptionText(getString(R.string.str_chosen) + selectPersonCount);
                } else {
                    // A null or empty result shows a count of 0.
                    pinSnList = data.getStringArrayListExtra(PersonChoiceActivity.SELECTPINSN);
                    if (ZKTools.isEmpty(pinSnList))
                        mPersonSchedule.setDescriptionText(getString(R.string.str_chosen) + 0);
                    else
                        mPersonSchedule.setDescriptionText(getString(R.string.str_chosen) + pinSnList.size());
                }

                break;
            case REQUEST_CODE_DEPARTMENT_CHOICE:
                if (mIsEdit) {
                    int selectedDeptCount = ScheduleDepartmentOperate.selectDeptCount((int) mShift.getShiftId(), UuDeviceBusiness.getCurrentDeviceSn());
                    mAttDept.setDescriptionText(getString(R.string.str_chosen) + selectedDeptCount);
                } else {
                    deptIdList = data.getIntegerArrayListExtra(DepartmentChoiceActivity.SELECTDEPTID);
                    if (ZKTools.isEmpty(deptIdList))
                        mAttDept.setDescriptionText(getString(R.string.str_chosen) + 0);
                    else
                        mAttDept.setDescriptionText(getString(R.string.str_chosen) + deptIdList.size());
                }
                break;
            default:
                break;

        }


    }

    /**
     * Empty or null becomes "". Either stored form of the unset label becomes this locale's
     * str_unSet, so "Unset" on a Chinese-language device shows the local label. Any other text is
     * returned unchanged.
     */
    private String getRightLocalName(String name){
        if(TextUtils.isEmpty(name)) return "";
        if(name.equals("未设置") || name.equals("Unset")) return getResources().getString(R.string.str_unSet);
        return name;
    }
    /**
     * Stores the language used by the name check in checkAndSave; it may be set after setValue has
     * run.
     */
    public void setLanguage(String language) {
        this.language = language;
    }
}
