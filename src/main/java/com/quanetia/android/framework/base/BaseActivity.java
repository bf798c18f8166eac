package com.quanetia.android.framework.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quanetia.android.framework.R;

/**
 * Base of the app's screens. It shows a title bar (left_layout: back arrow and its text, the
 * title, right_layout: a text or an image button, and a warn text below it) above the layout that
 * loadLayout() returns, and then calls setView, setValue and setListener in that order.
 * Clicks on left_layout and right_layout arrive in onClick; left_layout is turned into
 * leftLayoutClick(), which finishes the screen.
 */
public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * The activity itself.
     */
    protected Context mContext;

    private TextView mTvBack;
    private TextView mTvTitle;
    private View mRightLayout;
    private TextView mTvRight;
    private ImageView mIvRight;
    private TextView mTvWarn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.zk_activity_base);
        ViewGroup content = (ViewGroup) findViewById(R.id.zk_content);
        getLayoutInflater().inflate(loadLayout(), content, true);

        mTvBack = (TextView) findViewById(R.id.zk_tv_back);
        mTvTitle = (TextView) findViewById(R.id.zk_tv_title);
        mRightLayout = findViewById(R.id.right_layout);
        mTvRight = (TextView) findViewById(R.id.zk_tv_right);
        mIvRight = (ImageView) findViewById(R.id.zk_iv_right);
        mTvWarn = (TextView) findViewById(R.id.zk_tv_warn);
        findViewById(R.id.left_layout).setOnClickListener(this);
        mRightLayout.setOnClickListener(this);

        setView();
        setValue();
        setListener();
    }

    /**
     * @return the layout shown below the title bar
     */
    protected abstract int loadLayout();

    /**
     * Finds the views of the layout.
     */
    protected abstract void setView();

    /**
     * Fills the views; runs after setView.
     */
    protected abstract void setValue();

    /**
     * Sets the listeners; runs after setValue.
     */
    protected abstract void setListener();

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.left_layout) {
            leftLayoutClick();
        }
    }

    /**
     * The title bar's back button; closes the screen.
     */
    public void leftLayoutClick() {
        finish();
    }

    public void setTitleAndReturnText(int titleRes, int returnTextRes) {
        setTitleAndReturnText(getString(titleRes), getString(returnTextRes));
    }

    public void setTitleAndReturnText(String title, String returnText) {
        mTvTitle.setText(title);
        mTvBack.setText(returnText);
    }

    /**
     * Shows right_layout as a text button.
     */
    public void setRightLayout(int textRes) {
        mTvRight.setText(textRes);
        mTvRight.setVisibility(View.VISIBLE);
        mIvRight.setVisibility(View.GONE);
        mRightLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Shows right_layout as an image button.
     */
    public void setRightImg(int drawableRes) {
        mIvRight.setImageResource(drawableRes);
        mIvRight.setVisibility(View.VISIBLE);
        mTvRight.setVisibility(View.GONE);
        mRightLayout.setVisibility(View.VISIBLE);
    }

    public void setIsShowWarnText(boolean isShow) {
        mTvWarn.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }
}
