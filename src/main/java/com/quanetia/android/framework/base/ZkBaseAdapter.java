package com.quanetia.android.framework.base;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A list adapter over a List; subclasses write getView. A null list counts as empty.
 */
public abstract class ZkBaseAdapter extends BaseAdapter {

    protected Context mContext;
    protected List<?> list;

    public ZkBaseAdapter(Context mContext, List<?> list) {
        this.mContext = mContext;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
