/*
 * Stand-in for the MaterialDateTimePicker library (com.wdullaer.materialdatetimepicker), which no
 * registry serves: its time dialog, written from AddShiftActivity's calls as an
 * android.app.DialogFragment around the platform TimePicker that reports OK through onTimeSet.
 */
package com.wdullaer.materialdatetimepicker.time;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.TimePicker;

/**
 * Picks an hour and a minute; OK calls OnTimeSetListener.onTimeSet with seconds 0.
 */
public class TimePickerDialog extends DialogFragment {

    public interface OnTimeSetListener {
        void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int second);
    }

    private OnTimeSetListener mCallback;

    private int mHourOfDay;

    private int mMinute;

    private boolean mIs24HourMode;

    /**
     * 0 keeps the platform's button colour.
     */
    private int mAccentColor;

    public static TimePickerDialog newInstance(OnTimeSetListener callback, int hourOfDay, int minute,
                                               boolean is24HourMode) {
        TimePickerDialog dialog = new TimePickerDialog();
        dialog.mCallback = callback;
        dialog.mHourOfDay = hourOfDay;
        dialog.mMinute = minute;
        dialog.mIs24HourMode = is24HourMode;
        return dialog;
    }

    public void setAccentColor(int color) {
        mAccentColor = color;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final RadialPickerLayout layout = new RadialPickerLayout(getActivity());
        final TimePicker picker = new TimePicker(getActivity());
        picker.setIs24HourView(mIs24HourMode);
        picker.setCurrentHour(mHourOfDay);
        picker.setCurrentMinute(mMinute);
        layout.addView(picker);
        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setView(layout)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // A dialog rebuilt by the system after a restart has lost its listener.
                        if (mCallback != null) {
                            mCallback.onTimeSet(layout, picker.getCurrentHour(), picker.getCurrentMinute(), 0);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        if (mAccentColor != 0) {
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface d) {
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(mAccentColor);
                    dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(mAccentColor);
                }
            });
        }
        return dialog;
    }
}
