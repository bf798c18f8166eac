package com.quanetia.android.framework.view.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One button of a SwipeMenu: a background, a width in pixels and an icon.
 */
public class SwipeMenuItem {

    private Drawable mBackground;
    private int mWidth;
    private int mIcon;

    /**
     * The button views are made by the list, so the context is not kept.
     */
    public SwipeMenuItem(Context context) {
    }

    public Drawable getBackground() {
        return mBackground;
    }

    public void setBackground(Drawable background) {
        mBackground = background;
    }

    public int getWidth() {
        return mWidth;
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    /**
     * The icon's drawable resource, 0 for none.
     */
    public int getIcon() {
        return mIcon;
    }

    public void setIcon(int icon) {
        mIcon = icon;
    }
}
