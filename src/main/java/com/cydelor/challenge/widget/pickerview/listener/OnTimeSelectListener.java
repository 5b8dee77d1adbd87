/*
 * Fired only by returnData, with the clamped date and the picker's content view as v.
 */
package com.cydelor.challenge.widget.pickerview.listener;

import android.view.View;

import java.util.Date;

/**
 * The date of the wheels when the picker returns its data.
 */
public interface OnTimeSelectListener {
    void onTimeSelect(Date date, View v);
}
