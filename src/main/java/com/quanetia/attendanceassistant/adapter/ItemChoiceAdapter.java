/*
 * Single-choice RecyclerView adapter over schedule items. The choice is kept twice: as
 * mSelectedPosition and as each item's select flag, and binding draws the icon from the flag. A
 * row click reads the position stored in the row's tag at bind time and passes it to setSelect.
 * setSelect clears the previous item's flag before setting the new one, so at most one flagged
 * item changes each time. setList clears every flag but leaves mSelectedPosition unchanged and
 * does not notify, so callers refresh the view themselves.
 */
package com.quanetia.attendanceassistant.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanetia.attendanceassistant.R;
import com.quanetia.attendanceassistant.entity.BaseScheduleItem;

import java.util.List;

public class ItemChoiceAdapter<T extends BaseScheduleItem> extends RecyclerView.Adapter<ItemChoiceAdapter.ItemChoiceViewHolder>
        implements View.OnClickListener {
    private static final String TAG = ItemChoiceAdapter.class.getSimpleName();
    private List<T> mList;
    private LayoutInflater mInflater;
    private Context mContext;

    /**
     * Starts at 0 even though no item is flagged, so getSelectItem returns the first item before
     * any tap.
     */
    private int mSelectedPosition;

    public ItemChoiceAdapter(Context context) {
        this.mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public ItemChoiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ItemChoiceViewHolder holder = new ItemChoiceViewHolder(mInflater.inflate(R.layout.list_choice_item_no_swipe, parent, false));
        holder.itemView.setOnClickListener(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(ItemChoiceViewHolder holder, int position) {
        T item = getItem(position);
        if (item == null) {
            return;
        }
        holder.mSelectIcon.setImageResource(item.ismIsSelect() ? R.mipmap.list_item_select : R.mipmap.list_item_un_select);
        holder.mName.setText(item.getName());
        // The position is rewritten on every bind so that a recycled row reports its current
        // position to onClick.
        holder.itemView.setTag(position);
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    public T getItem(int position) {
        // A null list or a position at or past the end gives null.
        if (mList == null || mList.size() <= position) {
            return null;
        }
        return mList.get(position);
    }

    @Override
    public void onClick(View v) {
        // The tag is the Integer set in onBindViewHolder.
        int position = (int) v.getTag();
        setSelect(position);
    }

    public List<T> getList() {
        return mList;
    }

    public void setList(List<T> list) {
        // Clears every item's flag so that no choice from an earlier use carries over.
        for (T item : list) {
            item.setmIsSelect(false);
        }
        this.mList = list;
    }


    public void setSelect(int selectedPosition) {
        // For example, with 2 selected, a tap on 5 clears item 2's flag, sets item 5's flag, and
        // redraws all rows.
        T lastItem = getItem(mSelectedPosition);
        if (lastItem != null) {
            lastItem.setmIsSelect(false);
        }
        this.mSelectedPosition = selectedPosition;
        T item = getItem(mSelectedPosition);
        if (item != null) {
            item.setmIsSelect(true);
        }
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    public T getSelectItem() {
        return getItem(mSelectedPosition);
    }

    static class ItemChoiceViewHolder extends RecyclerView.ViewHolder {
        public TextView mName;
        public ImageView mSelectIcon;

        public ItemChoiceViewHolder(View view) {
            super(view);
            mSelectIcon = (ImageView) view.findViewById(R.id.list_item_img);
            mName = (TextView) view.findViewById(R.id.list_item_text);
        }
    }
}
