/*
 * Shows a static page whose text lives entirely in the layout, so setView and setListener are
 * empty and setValue only hides the warning text and sets the title bar.
 */
package com.quanetia.attendanceassistant.activity;

import com.quanetia.android.framework.base.BaseActivity;
import com.quanetia.attendanceassistant.R;

/**
 * A page of text introducing the app's features.
 */
public class FunctionIntroduceActivity extends BaseActivity {

    @Override
    protected int loadLayout() {
        return R.layout.activity_function_introduce;
    }

    @Override
    protected void setView() {
    }

    @Override
    protected void setValue() {
        setIsShowWarnText(false);
        setTitleAndReturnText(R.string.introduce_title, R.string.str_more);
    }

    @Override
    protected void setListener() {
    }
}
