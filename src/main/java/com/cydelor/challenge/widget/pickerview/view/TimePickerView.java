/*
 * Shows a bottom-anchored layout inside a full-size mask that is added to and removed from the
 * decor view; isShowing just checks whether the mask has a parent. The selected date lives in one
 * Calendar. Each wheel turn rebuilds it from the three wheels, clamps it to the bounds, resets
 * every wheel's range and value from it, and then tells the change listener. Only returnData hands
 * the date to the select listener.
 */
package com.cydelor.challenge.widget.pickerview.view;

import android.app.Activity;
import android.os.Build;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.NumberPicker;

import com.cydelor.challenge.R;
import com.cydelor.challenge.widget.pickerview.builder.TimePickerBuilder;

import java.util.Calendar;
import java.util.Date;

/**
 * A date picker over its builder's layout: the wheels (NumberPickers with ids year, month, day)
 * keep the date inside the builder's range, and the layout shows on top of the decor view.
 */
public class TimePickerView {

    private final TimePickerBuilder mOptions;
    private final ViewGroup mDecorView;
    private final FrameLayout mRootView;
    private final View mContentView;
    private final NumberPicker mYear;
    private final NumberPicker mMonth;
    private final NumberPicker mDay;
    private final Calendar mStart;
    private final Calendar mEnd;
    private final Calendar mSelected;
    /**
     * Back dismisses only while this is true; the rule for taps outside the layout is separate.
     */
    private boolean mKeyBackCancelable = true;

    public TimePickerView(TimePickerBuilder options) {
        mOptions = options;
        mDecorView = options.decorView != null ? options.decorView
                : (ViewGroup) ((Activity) options.context).findViewById(android.R.id.content);
        mRootView = new FrameLayout(options.context);
        // backgroundId is used as a colour value; 0 is transparent, so the mask is invisible but
        // still catches taps.
        mRootView.setBackgroundColor(options.backgroundId);
        // The clickable mask takes taps outside the layout, and the clickable content view keeps
        // its own taps from reaching the mask's dismiss.
        mRootView.setClickable(true);
        mRootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOptions.outSideCancelable) {
                    dismiss();
                }
            }
        });
        // Focus lets the mask receive key events; show() requests it after adding the mask.
        mRootView.setFocusable(true);
        mRootView.setFocusableInTouchMode(true);
        mRootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acting only on key-up, and only while shown, makes one Back press dismiss once
                // and pass through when the picker is hidden.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && mKeyBackCancelable && isShowing()) {
                    dismiss();
                    return true;
                }
                return false;
            }
        });
        // Inflated with the mask as parent for its layout params but not attached; it is added
        // below, at full width and pinned to the bottom.
        mContentView = LayoutInflater.from(options.context).inflate(options.layoutRes, mRootView, false);
        mContentView.setClickable(true);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.BOTTOM);
        mRootView.addView(mContentView, params);
        if (options.customListener != null) {
            options.customListener.customLayout(mContentView);
        }

        mStart = options.startDate != null ? options.startDate : yearsFromNow(-100);
        mEnd = options.endDate != null ? options.endDate : yearsFromNow(100);
        mSelected = Calendar.getInstance();
        // Copied into a new Calendar so wheel turns never change the builder's date.
        mSelected.setTimeInMillis((options.date != null ? options.date : Calendar.getInstance()).getTimeInMillis());
        // Clamped before any wheel is set, so the first updateWheels already sees a date inside
        // the range.
        clampSelected();

        mYear = mContentView.findViewById(R.id.year);
        mMonth = mContentView.findViewById(R.id.month);
        mDay = mContentView.findViewById(R.id.day);
        int[] hidden = {R.id.hour, R.id.min, R.id.second};
        for (int i = 0; i < hidden.length; i++) {
            View wheel = mContentView.findViewById(hidden[i]);
            // Time wheels are optional in the layout; one that type leaves out, or marks false, is
            // hidden.
            if (wheel != null && (options.type.length <= 3 + i || !options.type[3 + i])) {
                wheel.setVisibility(View.GONE);
            }
        }
        NumberPicker.OnValueChangeListener changeListener = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                int year = mYear.getValue();
                // The month wheel shows 1–12, while Calendar months run 0–11.
                int month = mMonth.getValue() - 1;
                // Keeps the day valid for the new month: day 31 with the month turned to February
                // in a common year gives min(31, 28) = 28.
                int day = Math.min(mDay.getValue(), daysIn(year, month));
                mSelected.set(year, month, day);
                clampSelected();
                updateWheels();
                if (mOptions.timeSelectChangeListener != null) {
                    mOptions.timeSelectChangeListener.onTimeSelectChanged(getDate());
                }
            }
        };
        NumberPicker[] wheels = {mYear, mMonth, mDay};
        for (int i = 0; i < wheels.length; i++) {
            wheels[i].setOnValueChangedListener(changeListener);
            // Blocking descendant focus keeps the wheel's text field from taking focus and opening
            // the keyboard.
            wheels[i].setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            // A date wheel is hidden only when type covers its index and holds false there.
            if (options.type.length > i && !options.type[i]) {
                wheels[i].setVisibility(View.GONE);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // setTextSize takes pixels, so the size is sp times scaledDensity: 18 sp at a
                // scaledDensity of 3 gives 54 px. Both setters need API 29.
                wheels[i].setTextSize(options.textSizeContent * options.context.getResources().getDisplayMetrics().scaledDensity);
                if (options.textColorCenter != 0) {
                    wheels[i].setTextColor(options.textColorCenter);
                }
            }
        }
        updateWheels();
    }

    public void setKeyBackCancelable(boolean cancelable) {
        mKeyBackCancelable = cancelable;
    }

    public void show() {
        if (!isShowing()) {
            // Adding the full-size mask to the decor view is what shows the picker; a second show
            // while it is shown does nothing.
            mDecorView.addView(mRootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            mRootView.requestFocus();
        }
    }

    public void dismiss() {
        if (isShowing()) {
            mDecorView.removeView(mRootView);
        }
    }

    public boolean isShowing() {
        return mRootView.getParent() != null;
    }

    /**
     * Hands the date of the wheels to the select listener.
     */
    public void returnData() {
        if (mOptions.timeSelectListener != null) {
            mOptions.timeSelectListener.onTimeSelect(getDate(), mContentView);
        }
    }

    private Date getDate() {
        // Calendar.getTime returns a new Date, so listeners may keep it.
        return mSelected.getTime();
    }

    private void updateWheels() {
        int year = mSelected.get(Calendar.YEAR);
        int month = mSelected.get(Calendar.MONTH);
        // The year wheel always spans the full range of the bounds; the month and day ranges
        // depend on the selected year and month.
        mYear.setMinValue(mStart.get(Calendar.YEAR));
        mYear.setMaxValue(mEnd.get(Calendar.YEAR));
        mYear.setValue(year);
        // Months are narrowed only in the years of the bounds: with the start on 15 March of the
        // selected year, the month wheel runs 3–12, and in March the days run 15–31.
        int firstMonth = year == mStart.get(Calendar.YEAR) ? mStart.get(Calendar.MONTH) : 0;
        int lastMonth = year == mEnd.get(Calendar.YEAR) ? mEnd.get(Calendar.MONTH) : 11;
        setRange(mMonth, firstMonth + 1, lastMonth + 1, month + 1);
        boolean startMonth = year == mStart.get(Calendar.YEAR) && month == mStart.get(Calendar.MONTH);
        boolean endMonth = year == mEnd.get(Calendar.YEAR) && month == mEnd.get(Calendar.MONTH);
        int firstDay = startMonth ? mStart.get(Calendar.DAY_OF_MONTH) : 1;
        int lastDay = endMonth ? mEnd.get(Calendar.DAY_OF_MONTH) : daysIn(year, month);
        setRange(mDay, firstDay, lastDay, mSelected.get(Calendar.DAY_OF_MONTH));
        for (NumberPicker wheel : new NumberPicker[]{mYear, mMonth, mDay}) {
            wheel.setWrapSelectorWheel(mOptions.cyclic);
        }
    }

    private static void setRange(NumberPicker wheel, int min, int max, int value) {
        // When the new minimum is above the current maximum, the maximum is raised first, so the
        // minimum never exceeds the maximum between the two calls; for example, days 1–28 changing
        // to 30–31.
        if (min > wheel.getMaxValue()) {
            wheel.setMaxValue(max);
            wheel.setMinValue(min);
        } else {
            wheel.setMinValue(min);
            wheel.setMaxValue(max);
        }
        wheel.setValue(value);
    }

    private void clampSelected() {
        // Moving to a bound copies its full time, so a date clamped to the start also takes the
        // start's time of day.
        if (mSelected.before(mStart)) {
            mSelected.setTimeInMillis(mStart.getTimeInMillis());
        } else if (mSelected.after(mEnd)) {
            mSelected.setTimeInMillis(mEnd.getTimeInMillis());
        }
    }

    private static int daysIn(int year, int month) {
        Calendar c = Calendar.getInstance();
        // clear() drops the current time fields so that only the year and the 0-based month, at
        // day 1, decide the maximum: month 1 of a leap year gives 29.
        c.clear();
        c.set(year, month, 1);
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    private static Calendar yearsFromNow(int years) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.YEAR, years);
        return c;
    }
}
