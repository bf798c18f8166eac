/*
 * A modal dialog for choosing a date range with three scroll wheels (year, month, day) for the
 * begin date and three for the end date, shown in two collapsible panels. Building the dialog
 * inflates the layout, seeds the wheels with today's date, wires the listeners and shows the
 * dialog at once. When a wheel finishes scrolling, the listener clamps it against an optional
 * upper limit (`allowEndDate`), resizes the day wheel to the chosen month and rewrites the summary
 * text for that side. The confirm button parses both summary texts back into timestamps and checks
 * them. When the range passes, it hands both dates to the `DatePickerSuccess` callback as yyyyMMdd
 * strings.
 */
package com.quanetia.attendanceassistant.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.DrawableRes;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanetia.android.framework.utils.ZKTools;
import com.quanetia.android.framework.view.DatePicker.NumericWheelAdapter;
import com.quanetia.android.framework.view.DatePicker.OnWheelScrollListener;
import com.quanetia.android.framework.view.DatePicker.WheelView;
import com.quanetia.attendanceassistant.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Wheel positions are zero-based indexes: year index = year - startYear, month index = month - 1
 * and day index = day - 1. Every conversion below relies on these offsets.
 */
public class DatePickerDialog extends Dialog {

    LinearLayout mDateBeginLayout;
    WheelView mBeginYear, mBeginMonth, mBeginDay;
    LinearLayout mDateEndLayout;
    WheelView mEndYear, mEndMonth, mEndDay;
    Button leftBtn, rightBtn;
    RelativeLayout request_choose_begin_date_layout, request_choose_end_date_layout;
    TextView mRequestBeginDateValue, mRequestEndDateValue, dialogTitle;
    /**
     * These defaults are replaced with today's date in initDialog before any wheel is built, so
     * the wheels never open on them.
     */
    int mYear = 1996, mMonth = 0, mDay = 1;
    private Context mContext;
    LayoutInflater inflater = null;
    private View viewGroup;
    /**
     * Tags stored on each wheel so the shared scroll listener can tell which side (begin or end) a
     * wheel belongs to.
     */
    public static final int REQUEST_BEGIN_DATE = 1, REQUEST_END_DATE = 2;
    public static final int DEFAULT_START_YEAR = 1990;
    public static final int DEFAULT_END_YEAR = 2100;
    private int startYear = DEFAULT_START_YEAR; // 开始年份
    private int endYear = DEFAULT_END_YEAR; // 结束年份
    private DatePickerSuccess mDatePickerSuccess;
    /**
     * Optional inclusive upper limit as {year, month 1-based, day}. It stays null until
     * setInitDate sets it to today, and until then checkDate leaves every wheel position
     * unchanged.
     */
    private int[] allowEndDate = null;

    /**
     * Receives the begin and end dates as yyyyMMdd strings, only after the confirm button's checks
     * have all passed.
     */
    public interface DatePickerSuccess {
        void getDate(String beginDate, String endDate);
    }

    public DatePickerDialog(Context context, int theme) {
        super(context, theme);
        this.mContext = context;
        initDialog();
    }

    public DatePickerDialog(Context context, DatePickerSuccess datePickerSuccess) {
        // The two-argument constructor finishes building and showing the dialog before the
        // callback is assigned. A confirm tap can only happen later, so the callback is in place
        // by then.
        this(context, R.style.dialog);
        this.mDatePickerSuccess = datePickerSuccess;
    }

    /**
     * initView must run first, because getBeginDatePick and getEndDatePick use the inflater and
     * the layouts it assigns. The mYear/mMonth/mDay fields must be set before the wheels are
     * built, since their initial positions are derived from them.
     */
    private void initDialog() {
        initView();
        Calendar calendar = Calendar.getInstance();
        mYear = calendar.get(Calendar.YEAR);
        mMonth = calendar.get(Calendar.MONTH);
        mDay = calendar.get(Calendar.DAY_OF_MONTH);
        mDateBeginLayout.addView(getBeginDatePick());
        mDateEndLayout.addView(getEndDatePick());
        dialogTitle.setText(R.string.str_select_time);
        request_choose_begin_date_layout.setOnClickListener(new DialogOnclickListener());
        request_choose_end_date_layout.setOnClickListener(new DialogOnclickListener());
        rightBtn.setOnClickListener(new DialogOnclickListener());
        leftBtn.setOnClickListener(new DialogOnclickListener());

        setCancelable(true);
        setCanceledOnTouchOutside(false);
        // On Android, requestWindowFeature has to be called before setContentView, so this order
        // is required.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(viewGroup);
        // Starts in the collapsed height (30% of the screen). The click listener switches to 60%
        // when a wheel panel is expanded.
        setDialogHeight(0.3);

        // Resets the window alpha to fully opaque on dismissal, whichever button or cancel path
        // closed the dialog.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                WindowManager.LayoutParams configs = getWindow().getAttributes();
                configs.alpha = 1.0f;
                getWindow().setAttributes(configs);
            }
        });
        // The dialog shows itself from the constructor, so callers only need to create it and
        // optionally call setInitDate.
        show();
    }

    private void setDialogHeight(double proportion) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        params.gravity = Gravity.CENTER;
        // Width is fixed at 80% of the screen; height is the given fraction. For example, on a
        // 1080x1920 display with proportion 0.3 this gives 864 by 576 pixels.
        params.width = (int) (dm.widthPixels * 0.8);
        params.height = (int) (dm.heightPixels * proportion);
        getWindow().setAttributes(params);
    }

    private void initView() {
        inflater = LayoutInflater.from(mContext);
        // Inflated without a parent. The root is attached later by setContentView in initDialog.
        viewGroup = inflater.inflate(R.layout.dialog_date_picker, null);
        leftBtn = (Button) viewGroup.findViewById(R.id.dialog_button_left);
        rightBtn = (Button) viewGroup.findViewById(R.id.dialog_button_right);
        dialogTitle = (TextView) viewGroup.findViewById(R.id.dialog_title);
        request_choose_begin_date_layout = (RelativeLayout) viewGroup.findViewById(R.id.request_choose_begin_date_layout);
        request_choose_end_date_layout = (RelativeLayout) viewGroup.findViewById(R.id.request_choose_end_date_layout);
        mRequestBeginDateValue = (TextView) viewGroup.findViewById(R.id.request_begin_date_value);
        mRequestEndDateValue = (TextView) viewGroup.findViewById(R.id.request_end_date_value);
        mDateBeginLayout = (LinearLayout) viewGroup.findViewById(R.id.begin_date_layout);
        mDateEndLayout = (LinearLayout) viewGroup.findViewById(R.id.end_date_layout);
    }

    /**
     * 设置年
     */
    private void setYearWheelView(WheelView vYear, int tag) {
        // 年
        vYear.setAdapter(new NumericWheelAdapter(startYear, endYear));// 设置"年"的显示数据
        // Converts the year to an index. For example, 2024 - 1990 = 34, within the adapter's
        // 0..110 range for 1990..2100.
        vYear.setCurrentItem(mYear - startYear);// 初始化时显示的数据

        setDefaultWheelView(vYear, tag);
    }

    /**
     * 设置月
     */
    private void setMonthWheelView(WheelView vMonth, int tag) {
        // 月
        vMonth.setAdapter(new NumericWheelAdapter(1, 12, "%02d"));
        // Calendar.MONTH is already zero-based, so it is used directly as the index of the 1..12
        // adapter.
        vMonth.setCurrentItem(mMonth);
        setDefaultWheelView(vMonth, tag);
    }

    /**
     * Months with 31 days (months_big) and with 30 days (months_little), held as strings. Lookups
     * convert the 1-based month with String.valueOf, so any month in neither list is treated as
     * February.
     */
    public final static String months_big[] = {"1", "3", "5", "7", "8", "10", "12"};
    public final static String months_little[] = {"4", "6", "9", "11"};
    final List<String> list_big = Arrays.asList(months_big);
    final List<String> list_little = Arrays.asList(months_little);

    /**
     * 设置天
     */
    private void setDayWheelView(WheelView vDay, int tag) {
        // 日
        if (list_big.contains(String.valueOf(mMonth + 1))) {// mMonth +1 因WheelView setCurrentItem(mMonth)进去时已经-1,所以这里要加1
            vDay.setAdapter(new NumericWheelAdapter(1, 31, "%02d"));
        } else if (list_little.contains(String.valueOf(mMonth + 1))) {
            vDay.setAdapter(new NumericWheelAdapter(1, 30, "%02d"));
        } else {
            // 闰年
            if ((mYear % 4 == 0 && mYear % 100 != 0) || mYear % 400 == 0)
                vDay.setAdapter(new NumericWheelAdapter(1, 29, "%02d"));
            else
                vDay.setAdapter(new NumericWheelAdapter(1, 28, "%02d"));
        }
        // Today's day of month is 1-based, so subtracting 1 gives its index in the 1..N adapter.
        vDay.setCurrentItem(mDay - 1);

        setDefaultWheelView(vDay, tag);
    }

    /**
     * Applied to all six wheels. It turns cycling off, but the builders then turn it back on for
     * the month and day wheels, so only the year wheels stay non-cyclic.
     */
    private void setDefaultWheelView(WheelView wheelView, int tag) {
        wheelView.setTag(tag);
        wheelView.setCyclic(false);
        // One listener instance serves all six wheels. It uses the tag for the side and the view
        // id for the field.
        wheelView.addScrollingListener(scrollListener);
        wheelView.setOnTouchListener(onTouchListener);
    }

    OnWheelScrollListener scrollListener = new OnWheelScrollListener() {

        @Override
        public void onScrollingStarted(WheelView wheel) {
        }

        @Override
        public void onScrollingFinished(WheelView wheel) {
            // setTag stores a boxed Integer, so toString yields its digits and parseInt recovers
            // REQUEST_BEGIN_DATE or REQUEST_END_DATE.
            int tag = Integer.parseInt(wheel.getTag().toString());
            int clickId = wheel.getId();
            if (tag == REQUEST_BEGIN_DATE) {
                if (R.id.request_begin_date_wheelview == clickId) {
                    // Clamps the year against allowEndDate, then rebuilds the day wheel for the
                    // new year. This keeps February's length right when the year changes between
                    // leap and non-leap.
                    mBeginYear.setCurrentItem(checkDate(wheel.getCurrentItem(), 0, true));
                    setYear(mBeginYear.getCurrentItem(), mBeginMonth, mBeginDay);
                } else if (R.id.request_begin_hour_wheelview == clickId) {
                    mBeginMonth.setCurrentItem(checkDate(wheel.getCurrentItem(), 1, true));
                    setMonth(mBeginMonth.getCurrentItem(), mBeginYear, mBeginDay);
                } else if (R.id.request_begin_minute_wheelview == clickId) {
                    mBeginDay.setCurrentItem(checkDate(wheel.getCurrentItem(), 2, true));
                }
                // The year index and startYear are added as integers before any string is
                // appended. For example, 34 + 1990 yields "2024", followed by the year stamp, the
                // 1-based month and day, and their stamps.
                mRequestBeginDateValue.setText(mBeginYear.getCurrentItem() + startYear
                        + mContext.getString(R.string.date_year_stamp) + (mBeginMonth.getCurrentItem() + 1)
                        + mContext.getString(R.string.date_month_stamp) + (mBeginDay.getCurrentItem() + 1)
                        + mContext.getString(R.string.date_day_stamp));
            } else if (tag == REQUEST_END_DATE) {
                // The end-side wheels come from the same layout as the begin side, so they carry
                // the same view ids. Only the tag separates the two sides.
                if (R.id.request_begin_date_wheelview == clickId) {
                    mEndYear.setCurrentItem(checkDate(wheel.getCurrentItem(), 0, false));
                    setYear(mEndYear.getCurrentItem(), mEndMonth, mEndDay);
                } else if (R.id.request_begin_hour_wheelview == clickId) {
                    mEndMonth.setCurrentItem(checkDate(wheel.getCurrentItem(), 1, false));
                    setMonth(mEndMonth.getCurrentItem(), mEndYear, mEndDay);
                } else if (R.id.request_begin_minute_wheelview == clickId) {
                    mEndDay.setCurrentItem(checkDate(wheel.getCurrentItem(), 2, false));
                }
                mRequestEndDateValue.setText(mEndYear.getCurrentItem() + startYear
                        + mContext.getString(R.string.date_year_stamp) + (mEndMonth.getCurrentItem() + 1)
                        + mContext.getString(R.string.date_month_stamp) + (mEndDay.getCurrentItem() + 1)
                        + mContext.getString(R.string.date_day_stamp));
            }
        }
    };

    View.OnTouchListener onTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Stops an enclosing scrolling parent from taking over the drag. Returning false still
            // lets the wheel handle the touch itself.
            v.getParent().requestDisallowInterceptTouchEvent(true);
            return false;
        }
    };

    /**
     * 按钮事件
     */
    private class DialogOnclickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // The two header rows act as an accordion: opening one panel closes the other. The
            // dialog grows to 60% height while a panel is open and returns to 30% when it closes.
            if (v.getId() == R.id.request_choose_begin_date_layout) {
                if (mDateBeginLayout.getVisibility() == View.VISIBLE) {
                    setDialogHeight(0.3);
                    setTextViewDrawable(mRequestBeginDateValue, R.drawable.ico_next_gray);
                    mDateBeginLayout.setVisibility(View.GONE);
                } else {
                    setDialogHeight(0.6);
                    if (mDateEndLayout.getVisibility() == View.VISIBLE) {
                        setTextViewDrawable(mRequestEndDateValue, R.drawable.ico_next_gray);
                        mDateEndLayout.setVisibility(View.GONE);
                    }
                    setTextViewDrawable(mRequestBeginDateValue, R.drawable.ico_arrow_down);
                    mDateBeginLayout.setVisibility(View.VISIBLE);
                }
            } else if (v.getId() == R.id.request_choose_end_date_layout) {
                if (mDateEndLayout.getVisibility() == View.VISIBLE) {
                    setDialogHeight(0.3);
                    setTextViewDrawable(mRequestEndDateValue, R.drawable.ico_next_gray);
                    mDateEndLayout.setVisibility(View.GONE);
                } else {
                    setDialogHeight(0.6);
                    if (mDateBeginLayout.getVisibility() == View.VISIBLE) {
                        setTextViewDrawable(mRequestBeginDateValue, R.drawable.ico_next_gray);
                        mDateBeginLayout.setVisibility(View.GONE);
                    }
                    setTextViewDrawable(mRequestEndDateValue, R.drawable.ico_arrow_down);
                    mDateEndLayout.setVisibility(View.VISIBLE);
                    // Opening the end panel with an empty end summary but a filled begin summary
                    // copies the begin wheel positions into the end wheels as a starting point.
                    // The end summary text is not updated here; it changes on the next scroll.
                    String endDate = mRequestEndDateValue.getText().toString();
                    String beginDate = mRequestBeginDateValue.getText().toString();
                    if (TextUtils.isEmpty(endDate) && !TextUtils.isEmpty(beginDate)) {
                        mEndYear.setCurrentItem(mBeginYear.getCurrentItem());
                        mEndMonth.setCurrentItem(mBeginMonth.getCurrentItem());
                        mEndDay.setCurrentItem(mBeginDay.getCurrentItem());
                    }
                }
            } else if (v.getId() == R.id.dialog_button_left) {
                dismiss();
            } else if (v.getId() == R.id.dialog_button_right) {
                // Confirm path: both summaries must be non-empty, the end must be strictly later
                // than the begin, and checkSimpleDate must pass. Only then is the dialog dismissed
                // and the callback invoked.
                String beginDate = mRequestBeginDateValue.getText().toString();
                String endDate = mRequestEndDateValue.getText().toString();
                if (TextUtils.isEmpty(beginDate) || TextUtils.isEmpty(endDate)) {
                    ZKTools.toastShow(R.string.prompt_no_select_time);
                } else {
                    // The summaries are parsed back from their displayed text. A text that fails
                    // to parse becomes timestamp 0.
                    long bDate = str2date(beginDate);
                    long eDate = str2date(endDate);
                    // Equal dates give a difference of 0 and show the date-error prompt, so a
                    // single-day range is rejected.
                    if (eDate - bDate > 0) {
                        // If no callback was supplied, a valid confirm does nothing and the dialog
                        // stays open.
                        if (null != mDatePickerSuccess && checkSimpleDate()) {
                            dismiss();
                            mDatePickerSuccess.getDate(date2Str(bDate), date2Str(eDate));
                        }
                    } else {
                        ZKTools.toastShow(R.string.prompt_date_error);
                    }
                }
            }
        }
    }

    /**
     * SimpleDateFormat.format accepts a Number as milliseconds. For example, midnight of 15 May
     * 2024 in the default time zone gives "20240515".
     */
    public String date2Str(long date) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
        return formatter.format(date);
    }

    /**
     * The parse pattern comes from a string resource and must match the text built by the scroll
     * listener and setInitDate. On a ParseException the method returns 0 rather than throwing.
     */
    public long str2date(String strDate) {
        SimpleDateFormat formatter = new SimpleDateFormat(mContext.getString(R.string.date_year_month_day_hour_minute));
        long timestamp = 0;
        try {
            timestamp = formatter.parse(strDate).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return timestamp;
    }

    private View getBeginDatePick() {
        View datePick = inflater.inflate(R.layout.wheel_date_picker, null);
        mBeginYear = (WheelView) datePick.findViewById(R.id.request_begin_date_wheelview);
        setYearWheelView(mBeginYear, REQUEST_BEGIN_DATE);
        mBeginMonth = (WheelView) datePick.findViewById(R.id.request_begin_hour_wheelview);
        setMonthWheelView(mBeginMonth, REQUEST_BEGIN_DATE);
        // The month and day wheels wrap around, overriding the non-cyclic default set in
        // setDefaultWheelView. The year wheel is left non-cyclic.
        mBeginMonth.setCyclic(true);
        mBeginDay = (WheelView) datePick.findViewById(R.id.request_begin_minute_wheelview);
        setDayWheelView(mBeginDay, REQUEST_BEGIN_DATE);
        mBeginDay.setCyclic(true);
        return datePick;
    }

    /**
     * Mirrors getBeginDatePick with a second inflation of the same layout, so the end wheels are
     * separate view instances.
     */
    private View getEndDatePick() {
        View datePick = inflater.inflate(R.layout.wheel_date_picker, null);
        mEndYear = (WheelView) datePick.findViewById(R.id.request_begin_date_wheelview);
        setYearWheelView(mEndYear, REQUEST_END_DATE);
        mEndMonth = (WheelView) datePick.findViewById(R.id.request_begin_hour_wheelview);
        setMonthWheelView(mEndMonth, REQUEST_END_DATE);
        mEndMonth.setCyclic(true);
        mEndDay = (WheelView) datePick.findViewById(R.id.request_begin_minute_wheelview);
        setDayWheelView(mEndDay, REQUEST_END_DATE);
        mEndDay.setCyclic(true);
        return datePick;
    }

    /**
     * 设置年
     */
    private void setYear(int year, WheelView vMonth, WheelView vDay) {
        // Takes a year index and converts it back to a calendar year before applying the leap-year
        // test.
        year += startYear;
        int month = vMonth.getCurrentItem() + 1;
        if (list_big.contains(String.valueOf(month))) {
            vDay.setAdapter(new NumericWheelAdapter(1, 31, "%02d"));
        } else if (list_little.contains(String.valueOf(month))) {
            vDay.setAdapter(new NumericWheelAdapter(1, 30, "%02d"));
        } else {
            // 闰年
            if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0)
                vDay.setAdapter(new NumericWheelAdapter(1, 29, "%02d"));
            else
                vDay.setAdapter(new NumericWheelAdapter(1, 28, "%02d"));
        }

        // The adapter has just been replaced. If the old day index is past the new month's end, it
        // is pulled back to the last day. For example, day 31 (index 30) on switching to 2023
        // February becomes index 27, which is the 28th.
        int currentDay = vDay.getCurrentItem();
        int daysInMonth = 0;
        if (list_big.contains(String.valueOf(month))) {
            daysInMonth = 31;
        } else if (list_little.contains(String.valueOf(month))) {
            daysInMonth = 30;
        } else {
            // 闰年
            if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0)
                daysInMonth = 29;
            else
                daysInMonth = 28;
        }
        if (currentDay > daysInMonth - 1) {
            vDay.setCurrentItem(daysInMonth - 1);
        }
    }

    /**
     * 设置月
     */
    private void setMonth(int month, WheelView vYear, WheelView vDay) {
        // Mirrors setYear but starts from a month index. It reads the year from the given year
        // wheel, resizes the day wheel and clamps the selected day the same way.
        int year = startYear + vYear.getCurrentItem();
        month = month + 1;
        if (list_big.contains(String.valueOf(month))) {
            vDay.setAdapter(new NumericWheelAdapter(1, 31, "%02d"));
        } else if (list_little.contains(String.valueOf(month))) {
            vDay.setAdapter(new NumericWheelAdapter(1, 30, "%02d"));
        } else {
            // 闰年
            if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0)
                vDay.setAdapter(new NumericWheelAdapter(1, 29, "%02d"));
            else
                vDay.setAdapter(new NumericWheelAdapter(1, 28, "%02d"));
        }

        int currentDay = vDay.getCurrentItem();
        int daysInMonth = 0;
        if (list_big.contains(String.valueOf(month))) {
            daysInMonth = 31;
        } else if (list_little.contains(String.valueOf(month))) {
            daysInMonth = 30;
        } else {
            // 闰年
            if ((year % 4 == 0 && year % 100 != 0) || year % 400 == 0)
                daysInMonth = 29;
            else
                daysInMonth = 28;
        }
        if (currentDay > daysInMonth - 1) {
            vDay.setCurrentItem(daysInMonth - 1);
        }
    }

    /**
     * Sets today as the upper limit and moves the begin wheels to the 1st of the current month and
     * the end wheels to today. It also fills both summaries to match, which satisfies the confirm
     * button's non-empty check.
     */
    public void setInitDate() {
        Calendar calendar = Calendar.getInstance();
        // The month is stored 1-based, matching how checkDate compares it with wheel index + 1.
        int[] currentDate = new int[]{calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH)};
        allowEndDate = currentDate;
        // The wheel positioning is skipped if the wheels were never built. The texts below are
        // still set independently.
        if (null != mBeginYear && null != mEndYear) {
            mBeginYear.setCurrentItem(currentDate[0] - startYear);
            mBeginMonth.setCurrentItem(currentDate[1] - 1);
            // Index 0 is day 1. This matches the literal "1" written into the begin summary.
            mBeginDay.setCurrentItem(0);
            mEndYear.setCurrentItem(currentDate[0] - startYear);
            mEndMonth.setCurrentItem(currentDate[1] - 1);
            mEndDay.setCurrentItem(currentDate[2] - 1);
        }
        if (null != mRequestBeginDateValue) {
            mRequestBeginDateValue.setText(currentDate[0] + mContext.getString(R.string.date_year_stamp) + currentDate[1]
                    + mContext.getString(R.string.date_month_stamp) + "1" + mContext.getString(R.string.date_day_stamp));
        }
        if (null != mRequestEndDateValue) {
            mRequestEndDateValue.setText(currentDate[0] + mContext.getString(R.string.date_year_stamp) + currentDate[1]
                    + mContext.getString(R.string.date_month_stamp) + currentDate[2] + mContext.getString(R.string.date_day_stamp));
        }
    }

    /**
     * Returns the clamped index for the wheel that just moved (tag 0 = year, 1 = month, 2 = day).
     * It may also adjust the same side's month and day wheels directly so the whole date stays at
     * or before allowEndDate.
     */
    private int checkDate(int currentItem, int tag, boolean isBegin) {
        int iResult = currentItem;
        // Without a limit from setInitDate, the scrolled position is returned unchanged.
        if (null != allowEndDate && allowEndDate.length >= 3) {
            int iCurrentYear, iCurrentMonth;
            WheelView wvCurrentYear, wvCurrentMonth, wvCurrentDay;
            if (isBegin) {
                iCurrentYear = mBeginYear.getCurrentItem() + startYear;
                iCurrentMonth = mBeginMonth.getCurrentItem() + 1;
                wvCurrentYear = mBeginYear;
                wvCurrentMonth = mBeginMonth;
                wvCurrentDay = mBeginDay;
            } else {
                iCurrentYear = mEndYear.getCurrentItem() + startYear;
                iCurrentMonth = mEndMonth.getCurrentItem() + 1;
                wvCurrentYear = mEndYear;
                wvCurrentMonth = mEndMonth;
                wvCurrentDay = mEndDay;
            }
            switch (tag) {
                case 0:
                    // For example, with a limit of 2024-05-15, scrolling to index 36 (2026) is
                    // pulled back to index 34 (2024).
                    if (startYear + currentItem > allowEndDate[0]) {
                        iResult = allowEndDate[0] - startYear;
                    }
                    // At the limit year, a later month is forced back to the limit month and the
                    // day wheel is resized. If the month then equals the limit month, a day past
                    // the limit day is pulled back, e.g. the 20th becomes the 15th.
                    if (iResult == (allowEndDate[0] - startYear)) {
                        if (wvCurrentMonth.getCurrentItem() + 1 > allowEndDate[1]) {
                            wvCurrentMonth.setCurrentItem(allowEndDate[1] - 1);
                            setMonth(wvCurrentMonth.getCurrentItem(), wvCurrentYear, wvCurrentDay);
                        }
                        if (wvCurrentMonth.getCurrentItem() + 1 == allowEndDate[1] && wvCurrentDay.getCurrentItem() + 1 > allowEndDate[2]) {
                            wvCurrentDay.setCurrentItem(allowEndDate[2] - 1);
                        }
                    }
                    break;
                case 1:
                    // Month limits apply only when the side's year wheel is at the limit year. For
                    // example, August (index 7) in 2024 becomes index 4 (May).
                    if (iCurrentYear == allowEndDate[0]) {
                        if (currentItem + 1 > allowEndDate[1]) {
                            iResult = allowEndDate[1] - 1;
                        }
                        if (iResult + 1 == allowEndDate[1] && wvCurrentDay.getCurrentItem() + 1 > allowEndDate[2]) {
                            wvCurrentDay.setCurrentItem(allowEndDate[2] - 1);
                        }
                    }
                    break;
                case 2:
                    // A day is clamped only when both year and month equal the limit's.
                    if (iCurrentYear == allowEndDate[0] && iCurrentMonth == allowEndDate[1] && currentItem + 1 > allowEndDate[2]) {
                        iResult = allowEndDate[2] - 1;
                    }
                    break;
            }
        }
        return iResult;
    }

    /**
     * Returns true only when begin and end share the same year and month index and the begin day
     * is not after the end day. A range that spans months gets its own error prompt. The
     * comparison uses wheel positions, not the summary texts.
     */
    private boolean checkSimpleDate() {
        if (mBeginYear.getCurrentItem() == mEndYear.getCurrentItem() && mBeginMonth.getCurrentItem() == mEndMonth.getCurrentItem()) {
            // GregorianCalendar takes a zero-based month, so the month index is passed as is while
            // year and day are converted back from their indexes.
            GregorianCalendar calStartTemp = new GregorianCalendar(mBeginYear.getCurrentItem() + startYear, mBeginMonth.getCurrentItem(),
                    mBeginDay.getCurrentItem() + 1, 0, 0, 0);
            GregorianCalendar calEndTemp = new GregorianCalendar(mEndYear.getCurrentItem() + startYear, mEndMonth.getCurrentItem(),
                    mEndDay.getCurrentItem() + 1, 0, 0, 0);
            if (calStartTemp.getTimeInMillis() > calEndTemp.getTimeInMillis()) {
                ZKTools.toastShow(R.string.prompt_date_error);
                return false;
            }
        } else {
            ZKTools.toastShow(R.string.str_data_diftime_error);
            return false;
        }
        return true;
    }

    /**
     * Called by the click listener with the arrow icon for the expanded or collapsed state of each
     * summary row.
     */
    private void setTextViewDrawable(TextView mTextView, @DrawableRes int resource_id) {
    }

}
