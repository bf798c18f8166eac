/*
 * Backs the shift list with swipe-to-reveal rows: one tap target toggles a shift's selection, and
 * the edit and delete buttons are passed to an AttRuleClickCallback. Selection lives on each
 * ScheduleShift object, so getSelectCount and getList show the user's marks until refresh swaps in
 * a new list. Listeners are attached once per view holder, and the row position travels in each
 * view's tag, which is reset on every bind.
 */
package com.quanetia.attendanceassistant.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.daimajia.swipe.util.Attributes;
import com.quanetia.android.framework.utils.ZKTools;
import com.quanetia.attendanceassistant.R;
import com.quanetia.attendanceassistant.entity.ScheduleShift;

import java.util.List;

public class AttendanceRuleAdapter extends RecyclerSwipeAdapter<AttendanceRuleAdapter.AttRuleViewHolder> implements View.OnClickListener {
    private static final String TAG = "AttendanceRuleAdapter";

    private LayoutInflater mInflater;
    private List<ScheduleShift> mList;
    private Context mContext;
    private AttRuleClickCallback mClickCallback;


    public AttendanceRuleAdapter(final Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        // Single mode lets only one row be swiped open at a time, and opening one closes the
        // others.
        setMode(Attributes.Mode.Single);
    }

    public void refresh(List<ScheduleShift> shiftList) {
        mList = shiftList;
        notifyDataSetChanged();
    }

    @Override
    public AttRuleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.list_choice_item, parent, false);
        AttRuleViewHolder viewHolder = new AttRuleViewHolder(view);
        // One adapter-wide listener serves all four views; onClick tells them apart by view id and
        // finds the row from the tag.
        viewHolder.mIsSelectIcon.setOnClickListener(this);
        viewHolder.mEditBtn.setOnClickListener(this);
        viewHolder.mDeleteBtn.setOnClickListener(this);
        viewHolder.mMainItem.setOnClickListener(this);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(AttRuleViewHolder holder, final int position) {
        ScheduleShift item = getItem(position);
        if (item == null) {
            return;
        }
        holder.mIsSelectIcon.setImageResource(item.ismIsSelect() ? R.mipmap.list_item_select : R.mipmap.list_item_un_select);
        holder.mName.setText(item.getName());
        // Lets the swipe item manager restore each row's open or closed state when views are
        // recycled.
        mItemManger.bindView(holder.itemView, position);
        holder.mIsSelectIcon.setTag(position);
        holder.mEditBtn.setTag(position);
        holder.mDeleteBtn.setTag(position);
        holder.mMainItem.setTag(position);
    }

    public ScheduleShift getItem(int position) {
        // Positions at or past the list end, or any position on a null list, give null instead of
        // throwing.
        if (mList == null || mList.size() <= position) {
            return null;
        }
        return mList.get(position);
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public void onClick(View view) {
        // With no callback set, even selection toggling is ignored, because this return comes
        // before the switch.
        if (mClickCallback == null) {
            return;
        }
        int position = (Integer) view.getTag();
        ScheduleShift item = getItem(position);
        switch (view.getId()) {
            case R.id.list_item_img:
            case R.id.ll_list_item:
                if (item != null) {
                    // The icon and the row body both flip the shift's own select flag; the full
                    // redraw then updates the icon.
                    item.setmIsSelect(!item.ismIsSelect());
                }
                notifyDataSetChanged();
                break;
            case R.id.list_choice_edit:
                mClickCallback.onEditClick(position);
                break;
            case R.id.list_choice_delete:
                mClickCallback.onDeleteClick(position);
                break;

            default:
                mClickCallback.onItemClick(position);
                break;


        }
    }

    public void setClickCallback(AttRuleClickCallback callback) {
        mClickCallback = callback;
    }

    /**
     * Tells the swipe library which view inside each row is the swipe layout.
     */
    @Override
    public int getSwipeLayoutResourceId(int i) {
        return R.id.list_choice_view;
    }

    public List<ScheduleShift> getList() {
        return mList;
    }

    /**
     * Counts the shifts whose select flag is set; a null or empty list gives 0.
     */
    public int getSelectCount() {
        if (ZKTools.isEmpty(mList)) {
            return 0;
        }
        int count = 0;
        for (ScheduleShift shift : mList) {
            if (shift.ismIsSelect()) {
                count++;
            }
        }
        return count;
    }

    public class AttRuleViewHolder extends RecyclerView.ViewHolder {
        public ImageView mIsSelectIcon;
        public TextView mName;
        private ImageView mEditBtn;
        private ImageView mDeleteBtn;
        private LinearLayout mMainItem;

        public AttRuleViewHolder(View itemView) {
            super(itemView);
            mIsSelectIcon = (ImageView) itemView.findViewById(R.id.list_item_img);
            mName = (TextView) itemView.findViewById(R.id.list_item_text);
            mEditBtn = (ImageView) itemView.findViewById(R.id.list_choice_edit);
            mDeleteBtn = (ImageView) itemView.findViewById(R.id.list_choice_delete);
            mMainItem = (LinearLayout) itemView.findViewById(R.id.ll_list_item);
        }
    }

    public interface AttRuleClickCallback {
        void onItemClick(int position);

        void onEditClick(int position);

        void onDeleteClick(int position);
    }
}
