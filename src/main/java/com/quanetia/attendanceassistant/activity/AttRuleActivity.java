/*
 * Edits attendance rules: late and early tolerances in minutes, a check-in style, a default shift,
 * and whether Saturday and Sunday are working days. On start, AttRuleControl.getAttRule is called,
 * and onGetAttRuleComplete receives the shift list and a ParamsSetting, which fillData copies onto
 * the rows. The style and shift rows open ItemSelectActivity for a result. Before that,
 * refreshSettings copies the on-screen values into mParamsSetting, so the redraw in
 * onActivityResult keeps them. Saving builds a new ParamsSetting from the rows and hands it to
 * AttRuleControl.saveAttRule.
 */
package com.quanetia.attendanceassistant.activity;

import android.content.Intent;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.quanetia.android.framework.base.BaseActivity;
import com.quanetia.android.framework.utils.ZKLog;
import com.quanetia.android.framework.utils.ZKTools;
import com.quanetia.android.framework.view.SettingItemArrow;
import com.quanetia.android.framework.view.SettingItemSwitch;
import com.quanetia.android.framework.view.dialog.DialogCallback;
import com.quanetia.android.framework.view.dialog.DialogInfo;
import com.quanetia.android.framework.view.dialog.ZKCustomDialogUtils;
import com.quanetia.attendanceassistant.R;
import com.quanetia.attendanceassistant.control.AttRuleControl;
import com.quanetia.attendanceassistant.entity.ScheduleShift;
import com.quanetia.attendanceassistant.utils.AttenAssiSharedPreferenceUtil;
import com.quanetia.attendanceassistant.utils.ParamsSetting;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class AttRuleActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Distinct request codes let onActivityResult tell the shift picker's answer from the style
	 * picker's.
	 */
	private static final int REQUEST_CODE_SHIFT = 0x10A;
	private static final int REQUEST_CODE_STYLE = 0xE9;
	private SettingItemArrow mRuleStyle;
	private SettingItemArrow mRuleShift;
	private SettingItemArrow mEarlyOffset;
	private SettingItemArrow mLateOffset;
	private SettingItemSwitch mSatWork;
	private SettingItemSwitch mSunWork;
	private static final String TAG = AttRuleActivity.class.getSimpleName();
	/**
	 * Row that the open tolerance dialog writes its value back to; editName sets it before showing
	 * the dialog.
	 */
	private SettingItemArrow mCurrentItem;
	public static final String SHIFTLIST = "shift_list";
	public static final String PARAMSETTING = "param_setting";

	/**
	 * Shifts from the loaded rule data; fillData searches it for the default shift, and the shift
	 * picker receives the whole list.
	 */
	private List<ScheduleShift> shiftList;
	private AttRuleControl mAttRuleControl;
	private ParamsSetting mParamsSetting;

	@Override
	protected int loadLayout() {
		return R.layout.activity_att_rule;
	}

	@Override
	protected void setView() {
		mRuleStyle = (SettingItemArrow) findViewById(R.id.rule_style);
		mRuleShift = (SettingItemArrow) findViewById(R.id.rule_shift);
		mLateOffset = (SettingItemArrow) findViewById(R.id.rule_late_offset);
		mEarlyOffset = (SettingItemArrow) findViewById(R.id.rule_early_offset);
		mSatWork = (SettingItemSwitch) findViewById(R.id.rule_is_saturday);
		mSunWork = (SettingItemSwitch) findViewById(R.id.rule_is_sunday);
	}

	@Override
	protected void setValue() {
		setIsShowWarnText(false);
		setTitleAndReturnText(R.string.AttendanceRule, R.string.str_schdecule);
		setRightLayout(R.string.str_save);
		// Gives onActivityResult and refreshSettings an object to work on before the loaded rules
		// replace it in fillData.
		mParamsSetting = new ParamsSetting();
		mAttRuleControl = new AttRuleControl(this);
		loadData();
	}

	@Override
	protected void setListener() {
		mRuleStyle.setOnClickListener(this);
		mRuleShift.setOnClickListener(this);
		mLateOffset.setOnClickListener(this);
		mEarlyOffset.setOnClickListener(this);
		mSatWork.setOnClickListener(this);
		mSunWork.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
			case R.id.right_layout:
				saveData();
				break;
			case R.id.rule_early_offset:
				editName((SettingItemArrow) view);
				break;
			case R.id.rule_is_saturday:
				mSatWork.onSwitchClick();
				break;
			case R.id.rule_is_sunday:
				mSunWork.onSwitchClick();
				break;
			case R.id.rule_late_offset:
				editName((SettingItemArrow) view);
				break;
			// refreshSettings runs first so late, early and weekend values changed here survive
			// the fillData redraw when the picker returns; the picker gets mode 2, the current
			// default shift id and the shift list.
			case R.id.rule_shift:
				refreshSettings();
				Intent shiftIntent = new Intent(this, ItemSelectActivity.class);
				shiftIntent.putExtra("mode", 2);
				shiftIntent.putExtra("DefaultWorkNumber", mParamsSetting.getDefaultShiftId());
				shiftIntent.putExtra(SHIFTLIST, (Serializable) shiftList);
				startActivityForResult(shiftIntent, REQUEST_CODE_SHIFT);
				break;
			// Same order as the shift row; mode 1 with the current order type opens the style
			// list.
			case R.id.rule_style:
				refreshSettings();
				Intent styleIntent = new Intent(this, ItemSelectActivity.class);
				styleIntent.putExtra("mode", 1);
				styleIntent.putExtra("ArrayFuction", mParamsSetting.getOrderType());
				startActivityForResult(styleIntent, REQUEST_CODE_STYLE);
				break;
		}
	}

	/**
	 * Opens a numeric dialog for a tolerance row. Input is capped at 2 characters and must parse
	 * into 0..60: "45" sets the row to 45, while "75" or an empty or non-numeric entry shows the
	 * range error and leaves the row unchanged.
	 */
	private void editName(SettingItemArrow item) {
		mCurrentItem = item;
		DialogInfo info = new DialogInfo();
		info.setmRightText(getString(R.string.str_ok));
		info.setmLeftText(getString(R.string.str_cancel));
		info.setmDialogTitle(getString(R.string.str_time_limit));
		info.setmDialogStyle(4);
		ZKCustomDialogUtils.show(mContext, info, new DialogCallback() {
			@Override
			public void onInputConfirm(String inputText) {
				try {
					int offset = Integer.parseInt(inputText);
					if (offset < 0 || offset > 60) {
						ZKTools.toastShow(R.string.str_rangeError);
					} else {
						super.onInputConfirm(inputText);
						mCurrentItem.setDescriptionText(offset + "");
					}
				} catch (Exception e) {
					ZKTools.toastShow(R.string.str_rangeError);
				}
			}

			@Override
			public void onNegative() {
				super.onNegative();
			}
		});
		// Looked up after show, through the utility's static dialog, so it finds the dialog just
		// opened.
		EditText etDialog = (EditText) ZKCustomDialogUtils.dialog.findViewById(R.id.dialog_message);
		etDialog.setInputType(InputType.TYPE_CLASS_NUMBER);
		String limitNumber = item.getDescriptionText();
		etDialog.setText(limitNumber);
		etDialog.setFilters(new InputFilter[]{new InputFilter.LengthFilter(2)});
		// Puts the cursor after the prefilled value, for example after the 5 of "15".
		if (limitNumber != null && limitNumber.length() > 0) {
			etDialog.setSelection(limitNumber.length());
		}
		etDialog.requestFocus();
	}

	private void loadData() {
		mAttRuleControl.getAttRule();
	}

	/**
	 * 填充数据
	 */
	private void fillData(ParamsSetting paramsSetting) {
		mParamsSetting = paramsSetting;
		ScheduleShift defaultShift = null;
		// No break, so if several shifts share the id the last one wins; no match leaves the row
		// showing the unset text.
		for (ScheduleShift shift : shiftList) {
			if (shift.getShiftId() == mParamsSetting.getDefaultShiftId()) {
				defaultShift = shift;
			}
		}
		mLateOffset.setDescriptionText(mParamsSetting.getLateMinus() + "");
		mEarlyOffset.setDescriptionText(mParamsSetting.getEarlyMinus() + "");
		mRuleStyle.setDescriptionText(mParamsSetting.getOrderTypeString());
		if (defaultShift != null) {
			mRuleShift.setDescriptionText(defaultShift.getName());
		} else {
			mRuleShift.setDescriptionText(getString(R.string.str_unSet));
		}
		mSatWork.setSwitchState(mParamsSetting.isSaturdayWork());
		mSunWork.setSwitchState(mParamsSetting.isSundayWork());
	}

	private void saveData() {
		// Nothing to save until rule data exists.
		if (mParamsSetting == null) {
			return;
		}
		// A fresh object built from the rows; on any parse failure the old mParamsSetting is kept
		// and nothing is sent.
		ParamsSetting saveSetting = new ParamsSetting();
		try {
			saveSetting.setLateMinus(Integer.parseInt(mLateOffset.getDescriptionText()));
			saveSetting.setEarlyMinus(Integer.parseInt(mEarlyOffset.getDescriptionText()));
			saveSetting.setIsSaturdayWork(mSatWork.getSwitchState());
			saveSetting.setIsSundayWork(mSunWork.getSwitchState());
			// The order type has no editor on this screen, so it comes from the value last loaded
			// or picked.
			saveSetting.setOrderType(mParamsSetting.getOrderType());
			// The saved id is one below the id held here, floored at 0: 3 is saved as 2, and 1 and
			// 0 are both saved as 0.
			int defaultShiftId = mParamsSetting.getDefaultShiftId() - 1;
			saveSetting.setDefaultShiftId(defaultShiftId < 0 ? 0 : defaultShiftId);
		} catch (Exception e) {
			Log.e(TAG, "saveData: error", e);
			ZKTools.toastShow(R.string.str_saveFailed);
			return;
		}
		mParamsSetting = saveSetting;
		mAttRuleControl.saveAttRule(mParamsSetting);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d(TAG, "onActivityResult: resultCode= " + resultCode);
		// A cancelled picker changes nothing.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
			case REQUEST_CODE_SHIFT:
				// A missing extra falls back to 0.
				mParamsSetting.setDefaultShiftId(data.getIntExtra("DefaultWorkNumber", 0));
				fillData(mParamsSetting);
				break;
			case REQUEST_CODE_STYLE:
				mParamsSetting.setOrderType(data.getIntExtra("ArrayFuction", 0));
				fillData(mParamsSetting);
				break;
		}
	}

	/**
	 * Receives the loaded rules keyed by SHIFTLIST and PARAMSETTING; a null map shows an error and
	 * closes the screen.
	 */
	public void onGetAttRuleComplete(Map<String, Object> dataMap) {
		if (dataMap == null) {
			ZKTools.toastShow(R.string.str_modifyfail_dataprocess_error);
			finish();
		} else {
			shiftList = (List<ScheduleShift>) dataMap.get(SHIFTLIST);
			ParamsSetting paramsSetting = (ParamsSetting) dataMap.get(PARAMSETTING);
			// Stores the loaded order type in shared preferences before the rows are filled.
			AttenAssiSharedPreferenceUtil.setArrayFuction(paramsSetting.getOrderType());
			ZKLog.e(TAG, "paramsSetting.getOrderType() = " + paramsSetting.getOrderType());
			fillData(paramsSetting);
		}
	}

	/**
	 * Copies the late, early and weekend rows into mParamsSetting in place; the order type and
	 * default shift are left as they are.
	 */
	public void refreshSettings() {
		if (mParamsSetting == null) {
			return;
		}
		mParamsSetting.setLateMinus(Integer.parseInt(mLateOffset.getDescriptionText()));
		mParamsSetting.setEarlyMinus(Integer.parseInt(mEarlyOffset.getDescriptionText()));
		mParamsSetting.setIsSaturdayWork(mSatWork.getSwitchState());
		mParamsSetting.setIsSundayWork(mSunWork.getSwitchState());
	}
}
