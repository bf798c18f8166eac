/*
 * Lists previously connected devices, one text row each, showing the serial number and the IP
 * joined by "-". When the IP is empty, a string resource takes its place. refreshData swaps the
 * list held by ZkBaseAdapter and redraws.
 */
package com.quanetia.attendanceassistant.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quanetia.android.framework.base.ZkBaseAdapter;
import com.quanetia.attendanceassistant.R;
import com.quanetia.attendanceassistant.entity.UuDevice;

import java.util.List;

public class HistoryConnectAdapter extends ZkBaseAdapter {
    public HistoryConnectAdapter(Context mContext, List<UuDevice> list) {
        super(mContext, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if(convertView == null) {
            convertView = View.inflate(mContext, R.layout.adapter_history_connect, null);
            // The ViewHolder constructor stores itself in the tag, so the read below works for
            // both new and recycled rows.
            holder = new ViewHolder(convertView);
        }

        holder = (ViewHolder)convertView.getTag();

        UuDevice uuDevice = (UuDevice)getItem(position);
        // With an empty IP the row reads as the serial, a "-", and then the error string.
        String strName = uuDevice.getDeviceSn();
        if(!TextUtils.isEmpty(uuDevice.getIpAddr())) {
            strName += "-" + uuDevice.getIpAddr();
        } else {
            strName += "-" + mContext.getString(R.string.str_error_ipnull);
        }

        holder.tvHistoryConnect.setText(strName);
        return convertView;
    }

    public void refreshData(List<UuDevice> list) {
        // Keeps the caller's list by reference, so later changes to it show up on the next redraw.
        this.list = list;
        notifyDataSetChanged();
    }

    class ViewHolder {
        TextView tvHistoryConnect;

        public ViewHolder(View v) {
            tvHistoryConnect = (TextView) v.findViewById(R.id.tv_history_connect);

            v.setTag(this);
        }
    }
}
