/*
 * Fired from the wheels' change listener after the date has been clamped to the range.
 */
package com.cydelor.challenge.widget.pickerview.listener;

import java.util.Date;

/**
 * The date of the wheels after each turn of one.
 */
public interface OnTimeSelectChangeListener {
    void onTimeSelectChanged(Date date);
}
