package com.quanetia.android.framework.view.swipemenulistview;

/**
 * Adds the menu buttons of each row of a SwipeMenuListView.
 */
public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
