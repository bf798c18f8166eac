/*
 * Multi-choice RecyclerView adapter for assigning people to the shift whose id is given at
 * construction. A person already on another shift (shiftId > 0 and different from mShiftId) is
 * locked: drawn with a closed checkbox and an overlay, ignored by row clicks, and skipped by
 * selectAll and unSelectAll. Each person has two flags, select and mIsSelect; the icon reads
 * isSelect, while clicks and bulk actions write the same value to both. setList loads people and
 * preselects them, for a department shift by shift membership, otherwise by matching identifiers
 * from a list.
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
import com.quanetia.attendanceassistant.entity.SchedulePerson;

import java.util.List;

public class PersonChoiceAdapter extends RecyclerView.Adapter<PersonChoiceAdapter.ItemChoiceViewHolder>
        implements View.OnClickListener {
    private static final String TAG = PersonChoiceAdapter.class.getSimpleName();
    private List<SchedulePerson> mList;
    private LayoutInflater mInflater;
    private Context mContext;
    private int mShiftId;// 需要安排班次的id
    public PersonChoiceAdapter(Context context, int selectShiftId) {
        this.mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mShiftId = selectShiftId;
    }

    @Override
    public ItemChoiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemChoiceViewHolder holder = new ItemChoiceViewHolder(mInflater.inflate(R.layout.list_choice_item_no_swipe, parent, false));
        holder.itemView.setOnClickListener(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(ItemChoiceViewHolder holder, int position) {
        SchedulePerson item = getItem(position);
        if (item == null) {
            return;
        }
        holder.mSelectIcon.setImageResource(item.isSelect() ? R.mipmap.list_item_select : R.mipmap.list_item_un_select);
        // Concatenating with "" turns the pin into text for setText.
        holder.mName.setText("" + item.getPin2());
        holder.mName2.setVisibility(View.VISIBLE);
        holder.mName2.setText(item.getName());
        holder.itemView.setTag(position);

        // Locked rows replace the icon set above; other rows hide the overlay so that a recycled
        // row does not keep it.
        if(item.getShiftId() > 0 && item.getShiftId() != mShiftId) {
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

    public SchedulePerson getItem(int position) {
        if (mList == null || mList.size() <= position) {
            return null;
        }
        return  mList.get(position);
    }

    @Override
    public void onClick(View v) {
        int position = (int) v.getTag();
        SchedulePerson item = getItem(position);
        // Locked people ignore taps, so their flags never change here.
        if(item.getShiftId() > 0 && item.getShiftId() != mShiftId) {
            return;
        }
        // Toggles select, then copies it into mIsSelect so that both flags agree.
        item.setSelect(!item.isSelect());
        item.setmIsSelect(item.isSelect());
        notifyDataSetChanged();
    }

    public List<SchedulePerson> getList() {
        return mList;
    }

    public void setList(List<SchedulePerson> list, boolean isDeptShift, List<String> selectList) {
        // An existing list is refilled in place, keeping its reference. The first call adopts the
        // caller's list, and the list already held is kept as it is.
        if(mList != null && mList != list) {
            this.mList.clear();
            this.mList.addAll(list);
        } else {
            this.mList = list;
        }

        // For a department shift, every person's flag is overwritten: true only for those already
        // on this shift, which also clears earlier picks.
        if(isDeptShift) {
            for(SchedulePerson schedulePerson : list) {// 部门班次：已安排在该班次的人员默认选中
                schedulePerson.setSelect(schedulePerson.getShiftId() == mShiftId);
            }
        } else if(!ZKTools.isEmpty(selectList)) {// 个人班次调用默认选中
            for(String selectName : selectList) {
                for (SchedulePerson schedulePerson : list) {
                    if(selectName.equals(schedulePerson.getPinAndDevicesn())) {
                        schedulePerson.setSelect(true);
                        break;
                    }
                }
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Selects everyone except locked people, writing both flags.
     */
    public void selectAll() {
        for(SchedulePerson schedulePerson : mList) {
            if(schedulePerson.getShiftId() > 0 && schedulePerson.getShiftId() != mShiftId) {
                continue;
            }
            schedulePerson.setSelect(true);
            schedulePerson.setmIsSelect(true);
        }
        notifyDataSetChanged();
    }

    /**
     * Mirrors selectAll: clears both flags on every person who is not locked.
     */
    public void unSelectAll() {
        for(SchedulePerson schedulePerson : mList) {
            if(schedulePerson.getShiftId() > 0 && schedulePerson.getShiftId() != mShiftId) {
                continue;
            }
            schedulePerson.setSelect(false);
            schedulePerson.setmIsSelect(false);
        }
        notifyDataSetChanged();
    }

    static class ItemChoiceViewHolder extends RecyclerView.ViewHolder {
        public TextView mName;
        public TextView mName2;
        public ImageView mSelectIcon;
        /**
         * Overlay shown over rows of people locked to another shift.
         */
        private View viewTrans;

        public ItemChoiceViewHolder(View view) {
            super(view);
            mSelectIcon = (ImageView) view.findViewById(R.id.list_item_img);
            mName = (TextView) view.findViewById(R.id.list_item_text);
            mName2 = (TextView) view.findViewById(R.id.list_item_text2);
            viewTrans = view.findViewById(R.id.view_trans);
        }
    }
}
