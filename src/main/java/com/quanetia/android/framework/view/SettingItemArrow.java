/*
 * Builds a settings row as a horizontal LinearLayout. The constructor first fills in height, side
 * padding and background only where the layout left them unset. It then inflates the label and
 * value views into the row itself and copies the row's android:text into the label. Afterwards the
 * setters change the label or the right-hand value, and getDescriptionText reads the value back as
 * a String.
 */
package com.quanetia.android.framework.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanetia.android.framework.R;

/**
 * A settings row: a label (the layout's android:text), a value text on the right, which starts
 * empty, and an arrow.
 */
public class SettingItemArrow extends LinearLayout {

    private TextView mLabel;
    private TextView mDescription;

    public SettingItemArrow(Context context) {
        this(context, null);
    }

    public SettingItemArrow(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Row defaults, where the layout gives none of its own.
        float density = getResources().getDisplayMetrics().density;
        // These checks run before the children are inflated, so they see only what the layout set
        // on the row itself: 52dp high and 16dp side padding, e.g. 104 and 32 px at density 2.
        if (getMinimumHeight() == 0) {
            setMinimumHeight((int) (52 * density));
        }
        if (getPaddingLeft() == 0 && getPaddingRight() == 0) {
            setPadding((int) (16 * density), getPaddingTop(), (int) (16 * density), getPaddingBottom());
        }
        if (getBackground() == null) {
            setBackgroundResource(R.drawable.zk_item_bg);
        }
        LayoutInflater.from(context).inflate(R.layout.zk_setting_item_arrow, this, true);
        mLabel = (TextView) findViewById(R.id.zk_item_label);
        mDescription = (TextView) findViewById(R.id.zk_item_description);

        // Only android:text is read; without it getText returns null and the label shows no text.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        mLabel.setText(a.getText(0));
        a.recycle();
    }

    /**
     * The row's label.
     */
    public void setText(String text) {
        mLabel.setText(text);
    }

    public void setText(int stringRes) {
        mLabel.setText(stringRes);
    }

    /**
     * The value shown on the right.
     */
    public void setDescriptionText(String text) {
        mDescription.setText(text);
    }

    public void setDescriptionText(int stringRes) {
        mDescription.setText(stringRes);
    }

    public String getDescriptionText() {
        return mDescription.getText().toString();
    }
}
