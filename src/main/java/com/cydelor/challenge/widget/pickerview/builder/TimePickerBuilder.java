/*
 * Collects picker settings in public fields through chained setters, each returning the builder.
 * build() hands the builder to a new TimePickerView, which reads the fields in its constructor, so
 * changes made after build() do not reach that view. setLayoutRes must be called, since the view
 * always inflates layoutRes.
 */
package com.cydelor.challenge.widget.pickerview.builder;

import android.content.Context;
import android.view.ViewGroup;

import com.cydelor.challenge.widget.pickerview.listener.CustomListener;
import com.cydelor.challenge.widget.pickerview.listener.OnTimeSelectChangeListener;
import com.cydelor.challenge.widget.pickerview.listener.OnTimeSelectListener;
import com.cydelor.challenge.widget.pickerview.view.TimePickerView;

import java.util.Calendar;

/**
 * Builds a date picker whose wheels sit in the given layout under the ids year, month, day, hour,
 * min and second.
 */
public class TimePickerBuilder {

    public final Context context;
    public final OnTimeSelectListener timeSelectListener;
    public OnTimeSelectChangeListener timeSelectChangeListener;
    public int layoutRes;
    public CustomListener customListener;
    /**
     * Indexes 0–2 are year, month and day; indexes 3–5 are hour, minute and second. An array
     * shorter than six hides every missing time wheel but keeps every missing date wheel.
     */
    public boolean[] type = {true, true, true, false, false, false};
    public String[] labels = {"", "", "", "", "", ""};
    public int dividerColor;
    /**
     * Size in sp, which the view turns into pixels; it is applied only on API 29 and later.
     */
    public int textSizeContent = 18;
    /**
     * 0 leaves the wheels' own colour; it is also applied only from API 29.
     */
    public int textColorCenter;
    public boolean cyclic;
    /**
     * Null starts the wheels on the current moment. The view copies this Calendar's time and never
     * changes the Calendar itself.
     */
    public Calendar date;
    /**
     * Each bound left null falls back on its own to 100 years before or after now. A starting date
     * outside the range is moved to the bound it crossed.
     */
    public Calendar startDate;
    public Calendar endDate;
    public ViewGroup decorView;
    public int backgroundId;
    /**
     * Read on each tap of the mask, so it decides at that moment whether a tap outside the layout
     * dismisses the picker.
     */
    public boolean outSideCancelable = true;

    public TimePickerBuilder(Context context, OnTimeSelectListener listener) {
        this.context = context;
        this.timeSelectListener = listener;
    }

    /**
     * The listener runs right after the layout is inflated and before the wheels are looked up, so
     * it can wire the layout's own buttons.
     */
    public TimePickerBuilder setLayoutRes(int res, CustomListener listener) {
        layoutRes = res;
        customListener = listener;
        return this;
    }

    /**
     * Which wheels show: year, month, day, hours, minutes, seconds.
     */
    public TimePickerBuilder setType(boolean[] type) {
        this.type = type;
        return this;
    }

    public TimePickerBuilder setLabel(String year, String month, String day, String hours, String mins, String seconds) {
        labels = new String[]{year, month, day, hours, mins, seconds};
        return this;
    }

    public TimePickerBuilder setDividerColor(int color) {
        dividerColor = color;
        return this;
    }

    public TimePickerBuilder setContentTextSize(int sp) {
        textSizeContent = sp;
        return this;
    }

    public TimePickerBuilder setTextColorCenter(int color) {
        textColorCenter = color;
        return this;
    }

    public TimePickerBuilder isCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        return this;
    }

    public TimePickerBuilder setDate(Calendar date) {
        this.date = date;
        return this;
    }

    public TimePickerBuilder setRangDate(Calendar startDate, Calendar endDate) {
        this.startDate = startDate;
        this.endDate = endDate;
        return this;
    }

    /**
     * The view the picker shows in; the activity's content when not set.
     */
    public TimePickerBuilder setDecorView(ViewGroup decorView) {
        this.decorView = decorView;
        return this;
    }

    /**
     * Colour of the mask around the picker; 0 for none.
     */
    public TimePickerBuilder setBackgroundId(int backgroundId) {
        this.backgroundId = backgroundId;
        return this;
    }

    public TimePickerBuilder setOutSideCancelable(boolean cancelable) {
        outSideCancelable = cancelable;
        return this;
    }

    public TimePickerBuilder setTimeSelectChangeListener(OnTimeSelectChangeListener listener) {
        timeSelectChangeListener = listener;
        return this;
    }

    public TimePickerView build() {
        return new TimePickerView(this);
    }
}
