/*
 * Stand-in for the AndroidSwipeLayout library (com.daimajia.swipe), which no registry serves: the
 * item manager of RecyclerSwipeAdapter (the library's own class is not named by the app).
 */
package com.daimajia.swipe.adapters;

import android.view.View;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.util.Attributes;

import java.util.HashSet;
import java.util.Set;

/**
 * Keeps which positions are open, so that a recycled row shows the state of the position it is
 * bound to, and in Single mode closes the other rows when one opens.
 */
public class SwipeItemManager {

    private final RecyclerSwipeAdapter<?> mAdapter;

    private Attributes.Mode mMode = Attributes.Mode.Single;

    private final Set<Integer> mOpenPositions = new HashSet<>();

    private final Set<SwipeLayout> mLayouts = new HashSet<>();

    public SwipeItemManager(RecyclerSwipeAdapter<?> adapter) {
        mAdapter = adapter;
    }

    public void setMode(Attributes.Mode mode) {
        mMode = mode;
        mOpenPositions.clear();
    }

    /**
     * Finds the row's SwipeLayout and ties it to this position.
     */
    public void bindView(View view, final int position) {
        SwipeLayout layout = (SwipeLayout) view.findViewById(mAdapter.getSwipeLayoutResourceId(position));
        if (layout == null) {
            return;
        }
        mLayouts.add(layout);
        // The old position's listener must not hear the state change made for the new position.
        layout.setSwipeListener(null);
        if (mOpenPositions.contains(position)) {
            layout.open(false);
        } else {
            layout.close(false);
        }
        layout.setSwipeListener(new SwipeLayout.SwipeListener() {

            @Override
            public void onOpen(SwipeLayout opened) {
                if (mMode == Attributes.Mode.Single) {
                    closeAllExcept(opened);
                }
                mOpenPositions.add(position);
            }

            @Override
            public void onClose(SwipeLayout closed) {
                mOpenPositions.remove(position);
            }
        });
    }

    public void closeAllItems() {
        closeAllExcept(null);
    }

    private void closeAllExcept(SwipeLayout keep) {
        mOpenPositions.clear();
        for (SwipeLayout layout : mLayouts) {
            if (layout != keep) {
                layout.close(true);
            }
        }
    }
}
