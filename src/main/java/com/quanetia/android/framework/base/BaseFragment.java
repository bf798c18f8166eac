package com.quanetia.android.framework.base;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quanetia.android.framework.R;

/**
 * Base of the app's tab pages. contentView is a title bar (title, and rly_right on the right,
 * hidden until setRightVisible) with the layout from loadLayout() below it. Each time the view is
 * made, setView, setValue and setListener run in that order.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * The host activity.
     */
    protected Context mContext;

    /**
     * The whole page: title bar and the layout from loadLayout().
     */
    protected View contentView;

    /**
     * The title bar's right button (R.id.rly_right).
     */
    protected View rlyRight;

    private View mTopLayout;
    private TextView mTvTitle;
    private View mHorDiv;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.zk_fragment_base, container, false);
        ViewGroup content = (ViewGroup) contentView.findViewById(R.id.zk_content);
        inflater.inflate(loadLayout(), content, true);
        mTopLayout = contentView.findViewById(R.id.zk_top_layout);
        mTvTitle = (TextView) contentView.findViewById(R.id.zk_tv_title);
        mHorDiv = contentView.findViewById(R.id.zk_hor_div);
        rlyRight = contentView.findViewById(R.id.rly_right);

        setView();
        setValue();
        setListener();
        return contentView;
    }

    protected abstract int loadLayout();

    protected abstract void setView();

    protected abstract void setValue();

    protected abstract void setListener();

    public void setTextTitle(int stringRes) {
        mTvTitle.setText(stringRes);
    }

    public void setTextTitleColor(int colorRes) {
        mTvTitle.setTextColor(getResourcesSafe().getColor(colorRes));
    }

    public void setTopLayoutTransparent() {
        mTopLayout.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Hides the divider under the title bar.
     */
    public void setHorDivGone() {
        mHorDiv.setVisibility(View.GONE);
    }

    public void setRightVisible(int visibility) {
        rlyRight.setVisibility(visibility);
    }

    /**
     * getString that gives "" instead of throwing when the fragment is not attached.
     */
    public String getStringSafe(int stringRes) {
        if (!isAdded()) {
            return "";
        }
        return getString(stringRes);
    }

    /**
     * getResources that falls back to the application's resources when the fragment is not
     * attached.
     */
    public Resources getResourcesSafe() {
        if (!isAdded()) {
            return BaseApplication.getInstance().getResources();
        }
        return getResources();
    }
}
