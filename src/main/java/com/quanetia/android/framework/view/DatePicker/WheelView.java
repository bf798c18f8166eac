package com.quanetia.android.framework.view.DatePicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical wheel of the items of a NumericWheelAdapter, the current item in the middle
 * between two lines. Dragging turns it one item per item height; a tap on an item above or below
 * the middle moves to it. The scrolling listeners hear the start of a turn and its end, when the
 * wheel has settled on its new current item. setCurrentItem does not notify them.
 */
public class WheelView extends View {

    /**
     * Items shown: the current one and two on each side.
     */
    private static final int VISIBLE_ITEMS = 5;

    private NumericWheelAdapter mAdapter;
    private int mCurrentItem;
    private boolean mCyclic;
    private final List<OnWheelScrollListener> mScrollingListeners = new ArrayList<>();

    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint();
    private final int mTouchSlop;
    private final float mDensity;

    private float mLastY;
    private float mDownY;
    private float mOffset;
    private boolean mScrolling;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = getResources().getDisplayMetrics().density;
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics()));
        mLinePaint.setColor(Color.parseColor("#2E9E5B"));
        mLinePaint.setStrokeWidth(mDensity);
    }

    public void setAdapter(NumericWheelAdapter adapter) {
        mAdapter = adapter;
        // A shorter list keeps the current item within range.
        setCurrentItem(mCurrentItem);
    }

    /**
     * Moves to the item index, kept within the adapter's range.
     */
    public void setCurrentItem(int index) {
        int count = getItemsCount();
        if (count == 0) {
            mCurrentItem = 0;
        } else {
            mCurrentItem = Math.max(0, Math.min(count - 1, index));
        }
        mOffset = 0;
        invalidate();
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    /**
     * A cyclic wheel goes on from the last item to the first and back.
     */
    public void setCyclic(boolean isCyclic) {
        mCyclic = isCyclic;
        invalidate();
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        mScrollingListeners.add(listener);
    }

    private int getItemsCount() {
        return mAdapter == null ? 0 : mAdapter.getItemsCount();
    }

    private float getItemHeight() {
        if (getHeight() > 0) {
            return (float) getHeight() / VISIBLE_ITEMS;
        }
        return mTextPaint.getTextSize() * 2;
    }

    /**
     * The item index steps away from the current one, or -1 when a non-cyclic wheel has no item
     * there.
     */
    private int indexAt(int steps) {
        int count = getItemsCount();
        if (count == 0) {
            return -1;
        }
        int index = mCurrentItem + steps;
        if (mCyclic) {
            return ((index % count) + count) % count;
        }
        return index >= 0 && index < count ? index : -1;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize((int) (64 * mDensity), widthMeasureSpec);
        int height = resolveSize((int) (mTextPaint.getTextSize() * 2 * VISIBLE_ITEMS), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float itemHeight = getItemHeight();
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        float textOffset = (mTextPaint.descent() + mTextPaint.ascent()) / 2;
        for (int steps = -VISIBLE_ITEMS / 2 - 1; steps <= VISIBLE_ITEMS / 2 + 1; steps++) {
            int index = indexAt(steps);
            if (index < 0) {
                continue;
            }
            float y = centerY + steps * itemHeight + mOffset;
            mTextPaint.setColor(steps == 0 ? Color.BLACK : Color.GRAY);
            canvas.drawText(mAdapter.getItem(index), centerX, y - textOffset, mTextPaint);
        }
        canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, mLinePaint);
        canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, mLinePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getItemsCount() == 0) {
            return false;
        }
        float itemHeight = getItemHeight();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getY();
                mLastY = mDownY;
                mScrolling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mScrolling && Math.abs(event.getY() - mDownY) > mTouchSlop) {
                    mScrolling = true;
                    notifyScrollingStarted();
                }
                if (mScrolling) {
                    mOffset += event.getY() - mLastY;
                    // Dragging down brings the earlier items to the middle.
                    while (mOffset > itemHeight / 2 && indexAt(-1) >= 0) {
                        mCurrentItem = indexAt(-1);
                        mOffset -= itemHeight;
                    }
                    while (mOffset < -itemHeight / 2 && indexAt(1) >= 0) {
                        mCurrentItem = indexAt(1);
                        mOffset += itemHeight;
                    }
                    // At the end of a non-cyclic wheel the drag stops there.
                    mOffset = Math.max(-itemHeight / 2, Math.min(itemHeight / 2, mOffset));
                    invalidate();
                }
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                if (!mScrolling) {
                    int steps = Math.round((event.getY() - getHeight() / 2f) / itemHeight);
                    if (steps != 0 && indexAt(steps) >= 0) {
                        notifyScrollingStarted();
                        mCurrentItem = indexAt(steps);
                        mScrolling = true;
                    }
                }
                finishScrolling();
                break;
            case MotionEvent.ACTION_CANCEL:
                finishScrolling();
                break;
        }
        return true;
    }

    private void finishScrolling() {
        mOffset = 0;
        invalidate();
        if (mScrolling) {
            mScrolling = false;
            for (OnWheelScrollListener listener : mScrollingListeners) {
                listener.onScrollingFinished(this);
            }
        }
    }

    private void notifyScrollingStarted() {
        for (OnWheelScrollListener listener : mScrollingListeners) {
            listener.onScrollingStarted(this);
        }
    }
}
