package com.quanetia.android.framework.view.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

import java.util.List;

/**
 * A ListView whose rows slide open to the left to show menu buttons. Each row is the adapter's
 * view with the buttons of its own SwipeMenu (filled by the SwipeMenuCreator) to its right;
 * dragging the row left scrolls the buttons in, and a release past half their width leaves the row
 * open. One row is open at a time. A tap on a button closes the row and calls
 * OnMenuItemClickListener.onMenuItemClick(position, menu, index); a tap on the row itself is an
 * ordinary item click.
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        /**
         * @param index the button's place in the menu, in the order the items were added
         */
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    private final int mTouchSlop;

    private float mDownX;
    private float mDownY;
    private boolean mSwiping;
    /**
     * The row under the current touch, and its scroll when the touch began.
     */
    private MenuRow mTouchRow;
    private int mStartScroll;
    private MenuRow mOpenRow;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Read when a row is first made, so it is set before the list is shown.
     */
    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        mMenuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Seen here while a menu button holds the touch; a horizontal drag then takes it over.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            startTouch(ev);
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && checkSwipe(ev)) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mSwiping || checkSwipe(ev)) {
                    int scroll = mStartScroll + (int) (mDownX - ev.getX());
                    mTouchRow.scrollTo(Math.max(0, Math.min(mTouchRow.getMenuWidth(), scroll)), 0);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mSwiping) {
                    mSwiping = false;
                    if (mTouchRow.getScrollX() > mTouchRow.getMenuWidth() / 2) {
                        mTouchRow.open();
                        mOpenRow = mTouchRow;
                    } else {
                        mTouchRow.close();
                    }
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void startTouch(MotionEvent ev) {
        mDownX = ev.getX();
        mDownY = ev.getY();
        mSwiping = false;
        View child = getChildAt(pointToPosition((int) mDownX, (int) mDownY) - getFirstVisiblePosition());
        mTouchRow = child instanceof MenuRow ? (MenuRow) child : null;
        // Touching anywhere else closes the open row.
        if (mOpenRow != null && mOpenRow != mTouchRow) {
            mOpenRow.close();
            mOpenRow = null;
        }
        mStartScroll = mTouchRow == null ? 0 : mTouchRow.getScrollX();
    }

    /**
     * Starts a swipe when the touch has moved sideways past the slop, more sideways than up or
     * down, and not right on a closed row. The list's own press and scroll are cancelled then.
     */
    private boolean checkSwipe(MotionEvent ev) {
        float dx = ev.getX() - mDownX;
        float dy = ev.getY() - mDownY;
        if (mTouchRow == null || mTouchRow.getMenuWidth() == 0 || Math.abs(dx) <= mTouchSlop
                || Math.abs(dx) <= Math.abs(dy) || (mStartScroll == 0 && dx > 0)) {
            return false;
        }
        mSwiping = true;
        getParent().requestDisallowInterceptTouchEvent(true);
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
        return true;
    }

    /**
     * One row: the adapter's view at full width, and the menu buttons laid out to its right,
     * brought in by scrolling the row.
     */
    private class MenuRow extends ViewGroup {

        private View mContent;
        private final LinearLayout mMenuView;
        private final SwipeMenu mMenu;
        private int mPosition;

        MenuRow(View content, SwipeMenu menu) {
            super(SwipeMenuListView.this.getContext());
            mMenu = menu;
            mMenuView = new LinearLayout(getContext());
            List<SwipeMenuItem> items = menu.getMenuItems();
            for (int i = 0; i < items.size(); i++) {
                final int index = i;
                SwipeMenuItem item = items.get(i);
                ImageView button = new ImageView(getContext());
                button.setBackground(item.getBackground());
                if (item.getIcon() != 0) {
                    button.setImageResource(item.getIcon());
                }
                button.setScaleType(ImageView.ScaleType.CENTER);
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        close();
                        mOpenRow = null;
                        if (mOnMenuItemClickListener != null) {
                            mOnMenuItemClickListener.onMenuItemClick(mPosition, mMenu, index);
                        }
                    }
                });
                mMenuView.addView(button, new LinearLayout.LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
            }
            addView(mMenuView);
            setContent(content);
        }

        void setContent(View content) {
            if (content == mContent) {
                return;
            }
            if (mContent != null) {
                removeView(mContent);
            }
            mContent = content;
            addView(content, 0);
        }

        int getMenuWidth() {
            return mMenuView.getMeasuredWidth();
        }

        void open() {
            scrollTo(getMenuWidth(), 0);
        }

        void close() {
            scrollTo(0, 0);
        }

        /**
         * Lets a parent that pages sideways (a ViewPager) leave a left drag on the row to the
         * row.
         */
        @Override
        public boolean canScrollHorizontally(int direction) {
            return direction > 0 ? getScrollX() < getMenuWidth() : getScrollX() > 0;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            mContent.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    getChildMeasureSpec(heightMeasureSpec, 0, mContent.getLayoutParams().height));
            int height = mContent.getMeasuredHeight();
            mMenuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
            setMeasuredDimension(width, height);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int width = getMeasuredWidth();
            int height = getMeasuredHeight();
            mContent.layout(0, 0, width, height);
            mMenuView.layout(width, 0, width + mMenuView.getMeasuredWidth(), height);
        }
    }

    /**
     * Hands the list the user's adapter with each of its views put in a MenuRow.
     */
    private class MenuAdapter implements WrapperListAdapter {

        private final ListAdapter mAdapter;

        MenuAdapter(ListAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuRow row = convertView instanceof MenuRow ? (MenuRow) convertView : null;
            View content = mAdapter.getView(position, row == null ? null : row.mContent, parent);
            if (row == null) {
                SwipeMenu menu = new SwipeMenu();
                if (mMenuCreator != null) {
                    mMenuCreator.create(menu);
                }
                row = new MenuRow(content, menu);
            } else {
                // A reused row starts closed.
                row.setContent(content);
                row.close();
            }
            row.mPosition = position;
            return row;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return mAdapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mAdapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return mAdapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mAdapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mAdapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return mAdapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return mAdapter.isEmpty();
        }
    }
}
