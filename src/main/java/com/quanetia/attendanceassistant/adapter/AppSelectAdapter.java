/*
 * Lists launchable-app entries (ResolveInfo) with their icon and label and reports taps by list
 * position. Icons and labels are loaded through the PackageManager when each row is bound. The
 * list comes only from refresh, and a click callback has to be set before taps are passed on.
 */
package com.quanetia.attendanceassistant.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanetia.attendanceassistant.R;

import java.util.List;

public class AppSelectAdapter extends RecyclerView.Adapter<AppSelectAdapter.AppItemViewHolder> implements View.OnClickListener {
    private Context mContext;
    private AppListClickCallback mClickCallback;
    private PackageManager mPackageManager;
    /**
     * Held by reference, with no copy. Null until refresh is called, which makes the list show
     * zero rows.
     */
    private List<ResolveInfo> mList;

    public AppSelectAdapter(Context context){
        mContext = context;
        mPackageManager = mContext.getPackageManager();
    }

    public class AppItemViewHolder extends RecyclerView.ViewHolder{
        public ImageView mIvIcon;
        public TextView mTvLabel;
        private LinearLayout mMainItem;
        public AppItemViewHolder(View itemView) {
            super(itemView);
            mIvIcon = (ImageView) itemView.findViewById(R.id.iv_appitem_icon);
            mTvLabel = (TextView) itemView.findViewById(R.id.tv_appitem_label);
            mMainItem = (LinearLayout) itemView.findViewById(R.id.ll_appitem);
        }
    }


    @Override
    public AppItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With a null parent the inflated root gets no layout params from the RecyclerView.
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.adapter_item_appinfo,null);
        return new AppItemViewHolder(contentView);
    }

    @Override
    public void onBindViewHolder(AppItemViewHolder holder, int position) {
        ResolveInfo info = mList.get(position);
        // loadIcon and loadLabel query the PackageManager each time a row binds, including when a
        // recycled row is bound again.
        holder.mIvIcon.setImageDrawable(info.loadIcon(mPackageManager));
        holder.mTvLabel.setText(info.loadLabel(mPackageManager));
        holder.mMainItem.setOnClickListener(this);
        // The tag is refreshed on every bind, so a recycled row reports its current position, not
        // the one it was created for.
        holder.mMainItem.setTag(position);

    }

    @Override
    public int getItemCount() {
        if (mList ==null){
            return 0;
        }
        return mList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onClick(View view) {
        if (mClickCallback == null){
            return;
        }

        // Taps are dropped until setClickCallback is called. Both switch branches report the
        // tapped row's position the same way.
        int position = (Integer) view.getTag();
        switch (view.getId()){
            case R.id.ll_appitem:
                mClickCallback.onItemClick(position);
                break;

            default:
                mClickCallback.onItemClick(position);
                break;
        }
    }

    public void setClickCallback(AppListClickCallback callback){
        mClickCallback = callback;
    }


    /**
     * Replaces the list and redraws every row. Passing null empties the view.
     */
    public void refresh(List<ResolveInfo> resolveInfos){
        mList = resolveInfos;
        notifyDataSetChanged();
    }

    public interface AppListClickCallback{
        void onItemClick(int position);
    }
}
