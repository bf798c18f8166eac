package com.quanetia.android.framework.view.DatePicker;

/**
 * Told when the user starts and stops turning a WheelView.
 */
public interface OnWheelScrollListener {

    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
