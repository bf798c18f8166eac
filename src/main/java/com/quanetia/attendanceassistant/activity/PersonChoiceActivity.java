/*
 * Lets the user pick the persons of the current device to put on one shift, and either saves that
 * choice or hands it back to the caller. The shift id, an edit flag and, when adding, the already
 * chosen person keys come in through the launching Intent. The screen asks ScheduleControl to load
 * persons; the public refreshData then either fills the adapter from SchedulePersonOperate or
 * closes the screen. Save writes the adapter's list to the database in edit mode, or returns the
 * selected keys in the SELECTPINSN extra in add mode.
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
import com.quanetia.attendanceassistant.adapter.PersonChoiceAdapter;
import com.quanetia.attendanceassistant.control.ScheduleControl;
import com.quanetia.attendanceassistant.database.SchedulePersonOperate;
import com.quanetia.attendanceassistant.entity.SchedulePerson;
import com.quanetia.attendanceassistant.utils.UuDeviceBusiness;

import java.util.ArrayList;
import java.util.List;

public class PersonChoiceActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "PersonChoiceActivity";
    /**
     * One extra key serves both directions: it carries the preselected keys in and the final
     * selection out in add mode.
     */
    public static final String SELECTPINSN = "select_PinSn";
    private LinearLayout mSelectAllItem;
    private RecyclerView recyclerView;
    private ImageView mSelectAllImg;
    private int mShiftId;
    /**
     * Mirrors the select-all row icon. The row toggles it, and any finished touch on the list
     * resets it to false.
     */
    private boolean isSelectAll;

    /**
     * Only read from the Intent in add mode, so in edit mode it stays null when handed to the
     * adapter in loadData.
     */
    private ArrayList<String> pinList;
    private PersonChoiceAdapter mAdapter;
    /**
     * Edit mode saves straight to the database; add mode returns the selection to the caller and
     * writes nothing here.
     */
    private boolean mIsEdit;
    private TextView textView;
    private TextView tvChoice;
    private ScheduleControl mScheduleControl;

    @Override
    protected int loadLayout() {
        return R.layout.activity_department_choice;
    }

    @Override
    protected void setView() {
        mSelectAllImg = (ImageView) findViewById(R.id.list_item_img);
        mSelectAllImg.setImageResource(R.mipmap.list_item_un_select);
        mSelectAllItem = (LinearLayout) findViewById(R.id.list_choice_view);
        textView = (TextView) findViewById(R.id.list_item_text);
        recyclerView = (RecyclerView) findViewById(R.id.department_choice_rv);
        tvChoice = (TextView) findViewById(R.id.tv_choice);
    }

    @Override
    protected void setValue() {
        setIsShowWarnText(false);
        initData();
        setTitleAndReturnText(R.string.str_person_schdule, R.string.str_addShift);
        setRightLayout(R.string.str_save);
        tvChoice.setText(R.string.str_choicePerson);
        textView.setText(R.string.str_choose_all);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // The adapter starts empty. Persons only reach it through loadData, after refreshData is
        // called with a success result.
        mAdapter = new PersonChoiceAdapter(mContext,mShiftId);
        recyclerView.setAdapter(mAdapter);
        recyclerView.setHasFixedSize(true);
        mScheduleControl = new ScheduleControl(mContext);
        mScheduleControl.loadPersonList();

    }

    @Override
    protected void setListener() {
        mSelectAllItem.setOnClickListener(this);

        // Any touch on a list item clears the "select all" state
        recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView recyclerView1, MotionEvent motionEvent) {
                // Any finished touch on the list may change one item, so select-all can no longer
                // be claimed and is reset. Returning false lets the item still receive the touch.
                if(motionEvent.getAction() == MotionEvent.ACTION_UP){
                    isSelectAll = false;
                    mSelectAllImg.setImageResource(R.mipmap.list_item_un_select);
                }

                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView recyclerView1, MotionEvent motionEvent) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean b) {

            }
        });

         }


    /**
     * Reads every person stored for the current device. The adapter is rebuilt only if setValue
     * has not created it yet.
     */
    private void loadData(){
        List<SchedulePerson> list = SchedulePersonOperate.getAllPerson(UuDeviceBusiness.getCurrentDeviceSn());
        if (mAdapter == null) {
            mAdapter = new PersonChoiceAdapter(mContext,mShiftId);
            recyclerView.setAdapter(mAdapter);
        }
        mAdapter.setList(list,mIsEdit,pinList);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()){
            case R.id.right_layout:
                save();
                break;
            case R.id.list_choice_view:
                // The flag and icon flip first, then every row is marked or unmarked to match.
                isSelectAll = !isSelectAll;
                mSelectAllImg.setImageResource(isSelectAll?R.mipmap.list_item_select:R.mipmap.list_item_un_select);
                if(isSelectAll){
                    mAdapter.selectAll();
                }else{
                    mAdapter.unSelectAll();
                }
                break;
        }

    }

    private void save() {
        List<SchedulePerson> list = mAdapter.getList();
        // In edit mode the whole list, selected or not, goes to updateWithId for this shift, and
        // the result carries no data.
        if (mIsEdit) {
            SchedulePersonOperate.updateWithId(list, mShiftId, UuDeviceBusiness.getCurrentDeviceSn());
            setResult(RESULT_OK);
        } else {
            // A new list replaces the incoming keys, so persons unselected on this screen drop
            // out. For example, three persons with two selected return two keys.
            pinList = new ArrayList<>();
            for (SchedulePerson person : list) {
                if (person.isSelect()) {
                    pinList.add(person.getPinAndDevicesn());
                }
            }
            Intent intent = new Intent();
            intent.putStringArrayListExtra(SELECTPINSN,pinList);
            setResult(RESULT_OK,intent);
        }
        finish();
    }

    private void initData(){
        // A missing "shiftId" gives -1 and a missing "isEdit" gives false, which means add mode.
        mShiftId = getIntent().getIntExtra("shiftId",-1);
        mIsEdit = getIntent().getBooleanExtra("isEdit",false);
        if (!mIsEdit) {
            pinList = getIntent().getStringArrayListExtra(SELECTPINSN);
        }
        // -1 means no shift was given; finish() closes the screen, but the rest of setValue still
        // runs after this returns.
        if(mShiftId == -1){
            finish();
        }
    }

    public void refreshData(Boolean success) {
        // A null result counts as failure, just like false: the screen shows the failure toast and
        // closes.
        if (success == null ? false : success) {
            loadData();
        } else {
            ZKTools.toastShow(R.string.str_getPersonFailed);
            finish();
        }
    }

    @Override
    public void leftLayoutClick() {
        // In edit mode a back press also reports RESULT_OK. In add mode nothing is set here, so
        // the caller gets Android's default RESULT_CANCELED.
        if(mIsEdit){
            setResult(RESULT_OK);
        }
        super.leftLayoutClick();
    }
}
