package com.quanetia.attendanceassistant.view;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A row that drags open to a menu. Child 0 is the content (full width), child 1 the menu, laid
 * out just right of the content; dragging the content left brings the menu in. A tap on the row
 * is reported as SwipeListener.onClick, or closes the row while it is open.
 */
public class SwipeDragLayout extends FrameLayout {

    private final ViewDragHelper mDragHelper;

    private final int mTouchSlop;

    /**
     * The state the row is in or moving to. It changes when a drag is released or a close is
     * asked for, so a button in the menu can check it before the slide has ended.
     */
    private boolean mOpen;

    /**
     * The last state reported through onOpened/onClosed.
     */
    private boolean mReportedOpen;

    /**
     * Set when a drag or slide has reported its start and not yet its end.
     */
    private boolean mStarted;

    private float mDownX;

    private float mDownY;

    /**
     * Rows are rebound with a fresh listener each time, so the layout keeps only the last one.
     */
    private SwipeListener mListener;

    public SwipeDragLayout(Context context) {
        this(context, null);
    }

    public SwipeDragLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDragHelper = ViewDragHelper.create(this, new DragCallback());
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public interface SwipeListener {
        void onUpdate(SwipeDragLayout layout, float progress);

        void onStartOpen(SwipeDragLayout layout);

        void onStartClose(SwipeDragLayout layout);

        void onOpened(SwipeDragLayout layout);

        void onClosed(SwipeDragLayout layout);

        void onCancel(SwipeDragLayout layout);

        void onClick(SwipeDragLayout layout);
    }

    /**
     * Sets the listener; it replaces the one added before.
     */
    public void addListener(SwipeListener listener) {
        mListener = listener;
    }

    public boolean isOpen() {
        return mOpen;
    }

    /**
     * Closes at once, without sliding.
     */
    public void setClose() {
        mDragHelper.abort();
        moveContentTo(0);
        mOpen = false;
        mStarted = false;
        reportSettled();
    }

    public void smoothClose(boolean smooth) {
        if (!smooth) {
            setClose();
            return;
        }
        if (getChildCount() < 2) {
            return;
        }
        if (mOpen) {
            reportStart();
        }
        mOpen = false;
        if (mDragHelper.smoothSlideViewTo(getContent(), 0, getContent().getTop())) {
            startSettling();
        } else {
            reportSettled();
        }
    }

    private View getContent() {
        return getChildAt(0);
    }

    private View getMenu() {
        return getChildAt(1);
    }

    private int getMenuWidth() {
        return getMenu().getWidth();
    }

    private void moveContentTo(int left) {
        if (getChildCount() < 2) {
            return;
        }
        View content = getContent();
        content.offsetLeftAndRight(left - content.getLeft());
        getMenu().offsetLeftAndRight(content.getRight() - getMenu().getLeft());
    }

    private void reportStart() {
        if (!mStarted) {
            mStarted = true;
            if (mListener != null) {
                if (mReportedOpen) {
                    mListener.onStartClose(this);
                } else {
                    mListener.onStartOpen(this);
                }
            }
        }
    }

    /**
     * Called when the row stands still: reports the new state, or a drag that ended where it began.
     */
    private void reportSettled() {
        boolean wasStarted = mStarted;
        mStarted = false;
        if (mListener == null) {
            mReportedOpen = mOpen;
            return;
        }
        if (mReportedOpen != mOpen) {
            mReportedOpen = mOpen;
            if (mOpen) {
                mListener.onOpened(this);
            } else {
                mListener.onClosed(this);
            }
        } else if (wasStarted) {
            mListener.onCancel(this);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (getChildCount() < 2) {
            super.onLayout(changed, left, top, right, bottom);
            return;
        }
        View content = getContent();
        View menu = getMenu();
        int contentLeft = content.getLeft();
        if (mDragHelper.getViewDragState() == ViewDragHelper.STATE_IDLE) {
            contentLeft = mOpen ? -menu.getMeasuredWidth() : 0;
        }
        content.layout(contentLeft, 0, contentLeft + content.getMeasuredWidth(), content.getMeasuredHeight());
        menu.layout(content.getRight(), 0, content.getRight() + menu.getMeasuredWidth(), menu.getMeasuredHeight());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return mDragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mDragHelper.processTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                if (Math.abs(event.getX() - mDownX) < mTouchSlop && Math.abs(event.getY() - mDownY) < mTouchSlop) {
                    performClick();
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * A tap closes an open row; on a closed row it is passed on as onClick.
     */
    @Override
    public boolean performClick() {
        super.performClick();
        if (mOpen) {
            smoothClose(true);
        } else if (mListener != null) {
            mListener.onClick(this);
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
                ViewCompat.postOnAnimation(SwipeDragLayout.this, this);
            }
        }
    };

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return getChildCount() >= 2 && (child == getContent() || child == getMenu());
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return getMenuWidth();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            // The content moves between -menuWidth and 0; the menu follows at its right edge.
            int offset = child == getContent() ? 0 : getContent().getWidth();
            return Math.max(offset - getMenuWidth(), Math.min(offset, left));
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            return child.getTop();
        }

        @Override
        public void onViewCaptured(View capturedChild, int activePointerId) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            if (changedView == getContent()) {
                getMenu().offsetLeftAndRight(dx);
            } else {
                getContent().offsetLeftAndRight(dx);
            }
            if (dx != 0) {
                reportStart();
            }
            if (mListener != null && getMenuWidth() > 0) {
                mListener.onUpdate(SwipeDragLayout.this, -getContent().getLeft() / (float) getMenuWidth());
            }
            invalidate();
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            int menuWidth = getMenuWidth();
            boolean open = xvel < 0 || (xvel == 0 && -getContent().getLeft() > menuWidth / 2);
            int contentLeft = open ? -menuWidth : 0;
            int target = releasedChild == getContent() ? contentLeft : contentLeft + getContent().getWidth();
            mOpen = open;
            if (mDragHelper.settleCapturedViewAt(target, releasedChild.getTop())) {
                startSettling();
            }
        }

        @Override
        public void onViewDragStateChanged(int state) {
            if (state == ViewDragHelper.STATE_IDLE) {
                reportSettled();
            }
        }
    }
}
