package com.quanetia.android.framework.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanetia.android.framework.R;

/**
 * A settings row with an on/off switch: a label (the layout's android:text) and the switch
 * image. The row does not toggle by itself; its click handler calls onSwitchClick().
 */
public class SettingItemSwitch extends LinearLayout {

    private ImageView mSwitch;
    private boolean mIsOn;

    public SettingItemSwitch(Context context) {
        this(context, null);
    }

    public SettingItemSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Row defaults, where the layout gives none of its own.
        float density = getResources().getDisplayMetrics().density;
        if (getMinimumHeight() == 0) {
            setMinimumHeight((int) (52 * density));
        }
        if (getPaddingLeft() == 0 && getPaddingRight() == 0) {
            setPadding((int) (16 * density), getPaddingTop(), (int) (16 * density), getPaddingBottom());
        }
        if (getBackground() == null) {
            setBackgroundResource(R.drawable.zk_item_bg);
        }
        LayoutInflater.from(context).inflate(R.layout.zk_setting_item_switch, this, true);
        mSwitch = (ImageView) findViewById(R.id.zk_item_switch);

        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        ((TextView) findViewById(R.id.zk_item_label)).setText(a.getText(0));
        a.recycle();
        setSwitchState(false);
    }

    /**
     * Toggles the switch.
     */
    public void onSwitchClick() {
        setSwitchState(!mIsOn);
    }

    public void setSwitchState(boolean isOn) {
        mIsOn = isOn;
        mSwitch.setImageResource(isOn ? R.drawable.zk_switch_on : R.drawable.zk_switch_off);
    }

    public boolean getSwitchState() {
        return mIsOn;
    }
}
