/*
 * Lists files as swipeable rows, each carrying open, review, share, print and delete actions that
 * all go through one shared click handler to a callback, identified by position. The file list
 * comes either from a caller through refresh(list) or from refreshData(), which rescans the Excel
 * directory given by FileUtil. deleteFile removes a file, closes any open swipe row and rescans,
 * so later positions refer to the new list. Each row's position is stored as a view tag at bind
 * time and read back in onClick, so callbacks always receive the position from the row's latest
 * bind.
 */
package com.quanetia.attendanceassistant.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.RecyclerSwipeAdapter;
import com.daimajia.swipe.util.Attributes;
import com.quanetia.android.framework.utils.ZKTools;
import com.quanetia.attendanceassistant.R;
import com.quanetia.attendanceassistant.utils.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ReportAdapter extends RecyclerSwipeAdapter<ReportAdapter.ReportViewHolder> implements View.OnClickListener {
    private Context mContext;
    private LayoutInflater mInflater;
    private List<File> mList;
    private ReportListOnClickCallBack mOnClickCallBack;
    private static final String TAG = "ReportAdapter";

    public ReportAdapter(Context mContext ){
        this.mContext = mContext;
        mInflater = LayoutInflater.from(mContext);
        // Single mode lets only one row's swipe layout stay open; opening another closes the
        // previous one.
        setMode(Attributes.Mode.Single);
    }
    public void refresh( List<File> list ){
        // The list is kept by reference and may be null, in which case the adapter shows no rows.
        this.mList =  list;
        notifyDataSetChanged();
    }
    @Override
    public ReportViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ReportViewHolder holder = new ReportViewHolder(mInflater.inflate( R.layout.adapter_report_list , parent , false ));
            // Listeners are attached once per created holder, not on every bind; this adapter
            // handles all of them and tells the buttons apart by view id.
            holder.mLayout.setOnClickListener( this );
            holder.mName.setOnClickListener( this );
            holder.mReviewBtn.setOnClickListener( this );
            holder.mShareBtn.setOnClickListener( this );
            holder.mPrintBtn.setOnClickListener( this );
            holder.mDeleteBtn.setOnClickListener( this );
        return holder;
    }

    @Override
    public void onBindViewHolder(ReportViewHolder holder, int position) {
        final File item = getItem( position );
        if( item == null ){
            return ;
        }
        holder.mName.setText( item.getName() );
        // Registers this row's swipe layout with the library's item manager under its position,
        // which single-open mode and closeAllItems depend on.
        mItemManger.bindView(holder.itemView, position);
        // Recycled views get fresh tags on every bind, so a click always reports the position the
        // row currently shows.
        holder.mLayout.setTag( position );
        holder.mName.setTag( position );
        holder.mShareBtn.setTag( position );
        holder.mPrintBtn.setTag( position );
        holder.mReviewBtn.setTag( position );
        holder.mDeleteBtn.setTag( position );
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }
    public File getItem( int position ){
        // Returns null when there is no list or the position is past the end, for example position
        // 3 in a list of size 3.
        return mList != null && mList.size() > position ? mList.get( position ) : null;
    }

    @Override
    public void onClick(View view) {
        // Clicks on views never bound (no tag) or made before a callback is set are ignored.
        if( view.getTag() == null || mOnClickCallBack == null ){
            return ;
        }
        final int position = ( Integer ) view.getTag();
        switch( view.getId() ){
            // A tap on the row body and a tap on the name are both reported as onViewClick.
            case R.id.report_view :
            case R.id.report_name :
                mOnClickCallBack.onViewClick( position );
                break;
            case R.id.report_review :
                mOnClickCallBack.onReviewClick( position );
                break;
            case R.id.report_share :
                mOnClickCallBack.onShareClick( position );
                break;
            case R.id.report_print :
                mOnClickCallBack.onPrintClick( position );
                break;
            case R.id.report_delete :
                mOnClickCallBack.onDeleteClick( position );
                break;
                default:
                    break;
        }
    }
    public void setOnClickCallBack(ReportListOnClickCallBack mOnClickCallBack) {
        this.mOnClickCallBack = mOnClickCallBack;
    }
    /**
     * Builds a new list from the Excel directory, keeping only regular files; subdirectories are
     * logged but skipped, and a missing or unreadable directory (listFiles returns null) gives an
     * empty list.
     */
    public void refreshData(){
        try{
            final File[] dest = new File( FileUtil.getFileExcelDir() ).listFiles();
            mList = new ArrayList<>();
            if( dest != null && dest.length > 0 ){
                for( File dFile : dest ){
                    if( dFile.isFile() ){
                        mList.add( dFile );
                    }
                    Log.d( TAG  , "refreshData: " + dFile.getPath()  );
                }
            }
            notifyDataSetChanged();
        }catch( Exception e ){
            Log.e( TAG  , "refreshData: error" , e );
            // Any exception leaves an empty list rather than the previous one, so no stale rows
            // stay on screen.
            mList = new ArrayList<>();
            notifyDataSetChanged();
        }
    }
    /**
     * Resolving through getItem means an out-of-range position or an already missing file does
     * nothing and shows no toast.
     */
    public void deleteFile( int position ){
        try{
            final File dest = getItem( position );
            if( dest != null && dest.exists() ){
                //删除选中文件
                boolean result = dest.delete();
                ZKTools.toastShow( result ? R.string.str_deleteSucceed : R.string.str_deleteFailed );
                // Open swipe rows are closed before the rescan so no row stays open at a position
                // that now holds another file.
                closeAllItems();
                refreshData();
            }
        }catch( Exception e ){
            Log.e( TAG  , "deleteFile: error" , e );
            ZKTools.toastShow( R.string.str_deleteFailed );
        }
    }
    public static class ReportViewHolder extends RecyclerView.ViewHolder{
        public TextView mName;
        private SwipeLayout mLayout;
        public ImageView mReviewBtn ,//预览
                mPrintBtn,//打印
                mShareBtn;//分享
        public TextView mDeleteBtn;
        public ReportViewHolder(View itemView) {
            super(itemView);
            mLayout = ( SwipeLayout )itemView.findViewById( R.id.report_view );
            mName = ( TextView )itemView.findViewById( R.id.report_name );
            mReviewBtn = ( ImageView )itemView.findViewById( R.id.report_review );
            mPrintBtn = ( ImageView )itemView.findViewById( R.id.report_print );
            mShareBtn = ( ImageView )itemView.findViewById( R.id.report_share );
            mDeleteBtn = ( TextView ) itemView.findViewById( R.id.report_delete );
        }
    }
    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.report_view;
    }
    /**
     * Receives the positions stored as tags by onBindViewHolder; they index the adapter's current
     * list, as read by getItem.
     */
    public  interface ReportListOnClickCallBack{
        public void onReviewClick( int position );//预览
        public void onPrintClick( int position );//打印
        public void onShareClick( int position );//分享
        public void onViewClick( int position );//点击 item 整个区域
        public void onDeleteClick( int position );//删除
    }
}
