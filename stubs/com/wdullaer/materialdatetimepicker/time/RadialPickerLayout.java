/*
 * Stand-in for the MaterialDateTimePicker library (com.wdullaer.materialdatetimepicker), which no
 * registry serves: the view that holds the picker. Here a FrameLayout around the platform
 * TimePicker; callers only receive it as the first argument of onTimeSet.
 */
package com.wdullaer.materialdatetimepicker.time;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The content of TimePickerDialog, handed to OnTimeSetListener.onTimeSet.
 */
public class RadialPickerLayout extends FrameLayout {

    public RadialPickerLayout(Context context) {
        super(context);
    }
}
