/*
 * Lets the user pick departments for the shift given by the "shiftId" extra.
 * ScheduleControl.loadDepartmentList starts loading. refreshData(true) then fills the adapter from
 * the current device's stored departments, and refreshData(false) closes the screen with an error.
 * In edit mode ("isEdit"), the choice is written straight to the database and RESULT_OK carries no
 * data. Otherwise the selected department ids are returned under SELECTDEPTID, and any ids passed
 * in under that key are handed to the adapter along with the list.
 */
package com.quanetia.attendanceassistant.activity;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanetia.android.framework.base.BaseActivity;
import com.quanetia.android.framework.utils.ZKTools;
import com.quanetia.attendanceassistant.R;
import com.quanetia.attendanceassistant.adapter.DepartmentChoiceAdapter;
import com.quanetia.attendanceassistant.control.ScheduleControl;
import com.quanetia.attendanceassistant.database.ScheduleDepartmentOperate;
import com.quanetia.attendanceassistant.entity.ScheduleDepartment;
import com.quanetia.attendanceassistant.utils.UuDeviceBusiness;

import java.util.ArrayList;
import java.util.List;

public class DepartmentChoiceActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = "DepartmentChoiceActivity";

	private ImageView mSelectAllImg;
	private LinearLayout mSelectAllItem;
	private RecyclerView recyclerView;
	private TextView textView;
	private DepartmentChoiceAdapter mAdapter;
	/**
	 * Tracks only the select-all toggle; it mirrors the icon, not the adapter's item states.
	 */
	private boolean isSelectAll;
	/**
	 * Incoming and outgoing selection in create mode; edit mode leaves it empty.
	 */
	public ArrayList<Integer> deptIdList = new ArrayList<>();
	private ScheduleControl mScheduleControl;
	private int mShiftId;
	private boolean mIsEdit;
	public static final String SELECTDEPTID = "select_deptid";

	@Override
	protected int loadLayout() {
		return R.layout.activity_department_choice;
	}

	@Override
	protected void setView() {
		mSelectAllImg = (ImageView) findViewById(R.id.list_item_img);
		mSelectAllImg.setImageResource(R.mipmap.list_item_un_select);
		mSelectAllItem = (LinearLayout) findViewById(R.id.list_choice_view);
		mSelectAllItem.setOnClickListener(this);
		textView = (TextView) findViewById(R.id.list_item_text);
		recyclerView = (RecyclerView) findViewById(R.id.department_choice_rv);
	}

	@Override
	protected void setValue() {
		setIsShowWarnText(false);
		// Must run before the adapter is built so the adapter receives the shift id; finish on a
		// missing id doesn't stop the setup below.
		initData();
		setTitleAndReturnText(R.string.str_attDepartment, R.string.str_addShift);
		setRightLayout(R.string.str_save);
		textView.setText(R.string.str_choose_all);
		recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
		mAdapter = new DepartmentChoiceAdapter(mContext ,mShiftId);
		recyclerView.setAdapter(mAdapter);
		mScheduleControl = new ScheduleControl(mContext);
		mScheduleControl.loadDepartmentList();
	}

	@Override
	protected void setListener() {
		recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
			@Override
			public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
				// Lifting a finger anywhere in the list clears the select-all mark without
				// changing any items; returning false lets the row still handle the tap.
				switch (e.getAction()) {
					case MotionEvent.ACTION_UP:
						isSelectAll = false;
						mSelectAllImg.setImageResource(R.mipmap.list_item_un_select);
						break;
				}
				return false;
			}

			@Override
			public void onTouchEvent(RecyclerView rv, MotionEvent e) {

			}

			@Override
			public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

			}
		});
	}

	/**
	 * 加载数据
	 */
	private void loadData() {

		List<ScheduleDepartment> data = ScheduleDepartmentOperate.getAllDepartment(UuDeviceBusiness.getCurrentDeviceSn());

		if (mAdapter == null) {
			mAdapter = new DepartmentChoiceAdapter(mContext,mShiftId);
			recyclerView.setAdapter(mAdapter);
		}

		// The adapter gets the edit flag and the id list together with the departments.
		mAdapter.setList(data, mIsEdit, deptIdList);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
			case R.id.right_layout:
				save();
				break;
			case R.id.list_choice_view:
				isSelectAll = !isSelectAll;
				mSelectAllImg.setImageResource(isSelectAll ? R.mipmap.list_item_select : R.mipmap.list_item_un_select);
				if (isSelectAll) {
					mAdapter.selectAll();
				} else {
					mAdapter.unSelectAll();
				}
				break;
		}
	}

	/**
	 * 保存所选部门
	 */
	private void save() {
		List<ScheduleDepartment> deptList = mAdapter.getList();

		// Edit mode saves here and returns no data; create mode leaves storage alone and returns
		// the picked ids.
		if (mIsEdit) {
			ScheduleDepartmentOperate.updateWithId(deptList, mShiftId, UuDeviceBusiness.getCurrentDeviceSn());
			setResult(RESULT_OK);
		} else {
			deptIdList = new ArrayList<>();
			for (ScheduleDepartment department : deptList) {
				if (department.isSelect()) {
					// Department ids are cast to int to fit the integer list extra.
					deptIdList.add((int) department.getDeptId());
				}
			}
			Intent result = new Intent();
			result.putIntegerArrayListExtra(SELECTDEPTID, deptIdList);
			setResult(RESULT_OK, result);
		}
		finish();
	}

	private void initData() {
		mShiftId = getIntent().getIntExtra("shiftId", -1);
		mIsEdit = getIntent().getBooleanExtra("isEdit", false);
		if (!mIsEdit) {
			deptIdList = getIntent().getIntegerArrayListExtra(SELECTDEPTID);
		}
		// -1 is the default when the caller sent no shift id.
		if (mShiftId == -1) {
			finish();
		}
	}

	/**
	 * On failure the screen shows an error and closes.
	 */
	public void refreshData(Boolean succeed) {
		if (succeed) {
			loadData();
		} else {
			ZKTools.toastShow(R.string.str_getDepartmentFailed);
			finish();
		}
	}

	@Override
	public void leftLayoutClick() {
		// Backing out of edit mode still reports RESULT_OK.
		if (mIsEdit) {
			setResult(RESULT_OK);
		}
		super.leftLayoutClick();
	}
}
