/*
 * Builds a fresh list of the selectable watermarks on each call, so its positions are the indexes
 * the picker highlights and reports.
 */
package com.cydelor.watermark;

import java.util.ArrayList;
import java.util.List;

import best.sweet.selfie.R;

/**
 * The watermarks the user can choose, in the order of AppConfig's watermark index; index 0 is
 * "no watermark".
 */
public class WatermarkFactory {

    public static List<Watermark> createWatermarkList() {
        List<Watermark> list = new ArrayList<Watermark>();
        list.add(new Watermark(0));
        list.add(new Watermark(R.drawable.watermark_logo));
        return list;
    }
}
