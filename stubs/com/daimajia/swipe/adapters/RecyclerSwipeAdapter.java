/*
 * Stand-in for the AndroidSwipeLayout library (com.daimajia.swipe), which no registry serves: a
 * RecyclerView adapter whose rows hold a SwipeLayout, with the item manager that keeps their open
 * state. Written from the adapters that extend it.
 */
package com.daimajia.swipe.adapters;

import android.support.v7.widget.RecyclerView;

import com.daimajia.swipe.util.Attributes;

/**
 * Base of the adapters with swipe rows. Subclasses name the row's SwipeLayout id and call
 * mItemManger.bindView(itemView, position) in onBindViewHolder.
 */
public abstract class RecyclerSwipeAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    protected SwipeItemManager mItemManger = new SwipeItemManager(this);

    /**
     * Id of the SwipeLayout inside the row at this position.
     */
    public abstract int getSwipeLayoutResourceId(int position);

    public void setMode(Attributes.Mode mode) {
        mItemManger.setMode(mode);
    }

    public void closeAllItems() {
        mItemManger.closeAllItems();
    }
}
