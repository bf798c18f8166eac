/*
 * Shows workbench menu entries, each as a text label with an icon above it, and reports taps to an
 * OnItemClickListener by position. The icon is loaded from the entity's id used as a drawable
 * resource. Only the entry whose name matches the schedule string can show an overlay view, made
 * visible when the stored authority flag is false. The data list is held by reference, and
 * refresh() only redraws, so changes are made to the list before calling it.
 */
package com.quanetia.attendanceassistant.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quanetia.attendanceassistant.R;
import com.quanetia.attendanceassistant.entity.WorkbenchMenuEntity;
import com.quanetia.attendanceassistant.utils.AttenAssiSharedPreferenceUtil;

import java.util.List;

public class WorkbenchAdapter extends RecyclerView.Adapter<WorkbenchAdapter.MenuViewHolder> {

    private Context context;
    private LayoutInflater mInflater;
    private List<WorkbenchMenuEntity> mDatas;
    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public WorkbenchAdapter(Context context, List<WorkbenchMenuEntity> datas) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        // The list is not copied; edits made by the caller appear after refresh() is called.
        mDatas = datas;
    }


    @Override
    public MenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MenuViewHolder(mInflater.inflate(R.layout.adapter_workbench, parent, false));
    }

    @Override
    public void onBindViewHolder(final MenuViewHolder holder, int position) {
        WorkbenchMenuEntity entity = mDatas.get(position);
        holder.tvContent.setText(entity.getName());
        // Reset to GONE on every bind because recycled holders could still show the overlay from
        // an earlier schedule row.
        holder.viewTrans.setVisibility(View.GONE);
        // Matching is by the displayed name against the localized resource string, so the entity
        // name must equal that text exactly.
        if (entity.getName().equals(context.getResources().getString(R.string.str_schdecule))) {
            if (!AttenAssiSharedPreferenceUtil.getAuthority()) {
                holder.viewTrans.setVisibility(View.VISIBLE);
            } else {
                holder.viewTrans.setVisibility(View.GONE);
            }
        }
        Drawable dw = context.getResources().getDrawable(entity.getId());
        // setCompoundDrawables draws nothing for a drawable without bounds, so the drawable's own
        // minimum size is set first.
        dw.setBounds(0, 0, dw.getMinimumWidth(), dw.getMinimumHeight());
        //Drawable左上右下
        holder.tvContent.setCompoundDrawables(null, dw, null, null);

        // Rows bound before a listener is set get no click handler until they are bound again.
        if (mOnItemClickListener != null) {
            //设置item的点击监听 监听器回调
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the click happens, so it reflects the row's
                    // current place in the layout rather than the one captured at bind time.
                    int position = holder.getLayoutPosition();
                    mOnItemClickListener.onItemClick(position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }


    public void refresh() {
        notifyDataSetChanged();
    }

    class MenuViewHolder extends RecyclerView.ViewHolder {
        TextView tvContent;
        private View viewTrans;


        public MenuViewHolder(View itemView) {
            super(itemView);
            tvContent = (TextView) itemView.findViewById(R.id.tv_content);
            viewTrans = itemView.findViewById(R.id.view_trans);
        }
    }


    public interface OnItemClickListener {
        void onItemClick(int position);
    }

}
