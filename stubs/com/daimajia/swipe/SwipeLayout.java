/*
 * Stand-in for the AndroidSwipeLayout library (com.daimajia.swipe), which no registry serves: a
 * FrameLayout row whose surface slides left to show the buttons below it. Written from the rows
 * that use it (child 0 = the bottom view with the buttons, right-aligned; child 1 = the surface).
 */
package com.daimajia.swipe;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A row of two children: the bottom view (child 0) lies at the right under the surface (child 1).
 * Dragging the surface left reveals the bottom view; a tap on the surface stays a normal click.
 */
public class SwipeLayout extends FrameLayout {

    private final ViewDragHelper mDragHelper;

    private boolean mOpen;

    private SwipeListener mSwipeListener;

    /**
     * Set once the surface moves under the finger, so that the gesture is not also a click.
     */
    private boolean mDragged;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDragHelper = ViewDragHelper.create(this, new DragCallback());
    }

    /**
     * Told when the row opens or closes; the swipe adapter's item manager listens here.
     */
    public interface SwipeListener {
        void onOpen(SwipeLayout layout);

        void onClose(SwipeLayout layout);
    }

    public void setSwipeListener(SwipeListener listener) {
        mSwipeListener = listener;
    }

    public boolean isOpen() {
        return mOpen;
    }

    public void open(boolean smooth) {
        moveTo(true, smooth);
    }

    public void close(boolean smooth) {
        moveTo(false, smooth);
    }

    private View getBottomView() {
        return getChildAt(0);
    }

    private View getSurfaceView() {
        return getChildAt(1);
    }

    private int getOpenLeft() {
        return getPaddingLeft() - getBottomView().getWidth();
    }

    /**
     * The state changes at once; the surface then slides (or jumps) to its place.
     */
    private void moveTo(boolean open, boolean smooth) {
        if (getChildCount() < 2) {
            return;
        }
        View surface = getSurfaceView();
        int left = open ? getOpenLeft() : getPaddingLeft();
        if (smooth) {
            if (mDragHelper.smoothSlideViewTo(surface, left, surface.getTop())) {
                startSettling();
            }
        } else {
            mDragHelper.abort();
            surface.offsetLeftAndRight(left - surface.getLeft());
        }
        setOpen(open);
    }

    private void setOpen(boolean open) {
        if (mOpen == open) {
            return;
        }
        mOpen = open;
        if (mSwipeListener != null) {
            if (open) {
                mSwipeListener.onOpen(this);
            } else {
                mSwipeListener.onClose(this);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // FrameLayout puts the surface at the left edge; an open (or moving) row keeps its place.
        if (getChildCount() >= 2) {
            View surface = getSurfaceView();
            int surfaceLeft = mOpen ? getOpenLeft() : getPaddingLeft();
            if (mDragHelper.getViewDragState() == ViewDragHelper.STATE_IDLE) {
                surface.offsetLeftAndRight(surfaceLeft - surface.getLeft());
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mDragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDragged = false;
        }
        mDragHelper.processTouchEvent(event);
        if (mDragged) {
            MotionEvent cancel = MotionEvent.obtain(event);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
        } else {
            super.onTouchEvent(event);
        }
        return true;
    }

    private void startSettling() {
        removeCallbacks(mSettleRunnable);
        ViewCompat.postOnAnimation(this, mSettleRunnable);
    }

    /**
     * Moves a sliding view one step per animation frame until it has arrived.
     */
    private final Runnable mSettleRunnable = new Runnable() {
        @Override
        public void run() {
            if (mDragHelper.continueSettling(false)) {
                ViewCompat.postOnAnimation(SwipeLayout.this, this);
            }
        }
    };

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return getChildCount() >= 2 && child == getSurfaceView();
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return getBottomView().getWidth();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            return Math.max(getOpenLeft(), Math.min(getPaddingLeft(), left));
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            return child.getTop();
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            if (mDragHelper.getViewDragState() == ViewDragHelper.STATE_DRAGGING) {
                mDragged = true;
            }
        }

        @Override
        public void onViewCaptured(View capturedChild, int activePointerId) {
            // A drag inside a list must not be taken over by the list's own scrolling.
            getParent().requestDisallowInterceptTouchEvent(true);
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            int dragged = getPaddingLeft() - releasedChild.getLeft();
            boolean open = xvel < 0 || (xvel == 0 && dragged > getBottomView().getWidth() / 2);
            mDragHelper.settleCapturedViewAt(open ? getOpenLeft() : getPaddingLeft(), releasedChild.getTop());
            startSettling();
            setOpen(open);
        }
    }
}
