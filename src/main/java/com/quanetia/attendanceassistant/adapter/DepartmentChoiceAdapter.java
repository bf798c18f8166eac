/*
 * Shows departments as checkable rows for assigning them to one shift, given as mShiftId. A
 * department already on a different positive shift id is locked: it gets a closed checkbox and a
 * visible overlay, taps are ignored, and selectAll and unSelectAll skip it. setList sets the
 * starting marks either from the departments' stored shift (edit) or from a list of department ids
 * (add). Row positions travel in item view tags, which are set on each bind.
 */
package com.quanetia.attendanceassistant.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanetia.android.framework.utils.ZKTools;
import com.quanetia.attendanceassistant.R;
import com.quanetia.attendanceassistant.entity.ScheduleDepartment;

import java.util.List;

public class DepartmentChoiceAdapter extends RecyclerView.Adapter<DepartmentChoiceAdapter.ItemChoiceViewHolder> implements View.OnClickListener {
    private static final String TAG = "DepartmentChoiceAdapter";
    private LayoutInflater mInflater;
    private List<ScheduleDepartment> mList;
    private Context mContext;
    /**
     * The shift being edited. A department whose shift id is above 0 and not equal to it is
     * locked; for example, with mShiftId 3, a department on shift 5 is locked while one on 0 or 3
     * is open.
     */
    private int mShiftId;

    public DepartmentChoiceAdapter(final Context context, int shiftId){
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        this.mShiftId = shiftId;
    }

    @Override
    public ItemChoiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View holderView = mInflater.inflate(R.layout.list_choice_item_no_swipe,parent,false);
        ItemChoiceViewHolder holder = new ItemChoiceViewHolder(holderView);
        // The whole row is the tap target; onClick reads the row position from the tag set in
        // onBindViewHolder.
        holder.itemView.setOnClickListener(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(ItemChoiceViewHolder holder, int position) {
        ScheduleDepartment department = getItem(position);
        if(department == null){
            return;
        }
        // The normal checkbox is drawn first and replaced just below for locked rows, so locked
        // rows never show their own select state.
        holder.mSelectIcon.setImageResource(department.isSelect() ? R.mipmap.list_item_select : R.mipmap.list_item_un_select);
        holder.mName.setText(department.getName());
        holder.mName2.setVisibility(View.GONE);
        holder.itemView.setTag(position);
        // Departments already assigned to another shift are shown as locked
        if (department.getShiftId() > 0 && department.getShiftId() != mShiftId) {
            holder.mSelectIcon.setImageResource(R.drawable.ic_scheduling_ico_checkbox_closed);
            holder.viewTrans.setVisibility(View.VISIBLE);
        } else {
            holder.viewTrans.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    public ScheduleDepartment getItem(int position){
        if (mList == null || mList.size() <= position) {
            return null;
        }
        return mList.get(position);
    }

    @Override
    public void onClick(View view) {
        // Locked rows return before any flag changes, matching the overlay drawn at bind time.
        int position = (int) view.getTag();
        ScheduleDepartment item = getItem(position);
        if (item.getShiftId() > 0 && item.getShiftId() != mShiftId) {
            return;
        }
        // Both selection flags are kept equal here and in selectAll and unSelectAll; setList sets
        // only the first.
        item.setSelect(!item.isSelect());
        item.setmIsSelect(item.isSelect());
        notifyDataSetChanged();
    }

    public List<ScheduleDepartment> getList() {
        return mList;
    }

    public void setList(List<ScheduleDepartment> list, boolean isEdit, List<Integer> deptIdList) {
        // An existing list object is refilled rather than replaced, so a list returned earlier by
        // getList sees the new contents.
        if (mList != null) {
            mList.clear();
            mList.addAll(list);
        } else {
            mList = list;
        }
        // Edit mode marks exactly the departments already on this shift and unmarks every other
        // one.
        if (isEdit) {
            for (ScheduleDepartment dept : list) {
                dept.setSelect(dept.getShiftId() == mShiftId);
            }
        } else if (!ZKTools.isEmpty(deptIdList)) {
            // Add mode only sets marks and never clears them. Each id marks the first department
            // with that id, so for ids [2, 7] and departments 1, 2, 3 only department 2 is marked.
            for (int deptId : deptIdList) {
                for (ScheduleDepartment dept : list) {
                    if (deptId == dept.getDeptId()) {
                        dept.setSelect(true);
                        break;
                    }
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Locked departments are skipped, so select-all only marks the departments that can be chosen
     * for this shift.
     */
    public void selectAll() {
        for (ScheduleDepartment department : mList) {
            if (department.getShiftId() > 0 && department.getShiftId() != mShiftId) {
                continue;
            }
            department.setSelect(true);
            department.setmIsSelect(true);
        }
        notifyDataSetChanged();
    }

    public void unSelectAll() {
        for (ScheduleDepartment department : mList) {
            if (department.getShiftId() > 0 && department.getShiftId() != mShiftId) {
                continue;
            }
            department.setSelect(false);
            department.setmIsSelect(false);
        }
        notifyDataSetChanged();
    }

    static class ItemChoiceViewHolder extends RecyclerView.ViewHolder {
        public ImageView mSelectIcon;
        public TextView mName, mName2;
        private View viewTrans;

        public ItemChoiceViewHolder(View itemView) {
            super(itemView);
            mSelectIcon = (ImageView) itemView.findViewById(R.id.list_item_img);
            mName = (TextView) itemView.findViewById(R.id.list_item_text);
            mName2 = (TextView) itemView.findViewById(R.id.list_item_text2);
            viewTrans = itemView.findViewById(R.id.view_trans);
        }
    }
}
