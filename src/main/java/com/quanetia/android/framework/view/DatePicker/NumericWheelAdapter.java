package com.quanetia.android.framework.view.DatePicker;

/**
 * The numbers minValue..maxValue for a WheelView; item index i is the value minValue + i, shown
 * with the given String.format pattern (e.g. "%02d") or as a plain number.
 */
public class NumericWheelAdapter {

    private final int minValue;
    private final int maxValue;
    private final String format;

    public NumericWheelAdapter(int minValue, int maxValue) {
        this(minValue, maxValue, null);
    }

    public NumericWheelAdapter(int minValue, int maxValue, String format) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
    }

    public int getItemsCount() {
        return maxValue - minValue + 1;
    }

    /**
     * The text of item index.
     */
    public String getItem(int index) {
        int value = minValue + index;
        return format != null ? String.format(format, value) : Integer.toString(value);
    }
}
