/*
 * Counts presses of a random button and reports the tally as one stat event when another button is
 * pressed or the screen pauses, then resets the count.
 */
package com.melnetor.onevent;

import android.content.Context;

import com.cydelor.common.utils.stat.StatApi;

import java.util.HashMap;

public class FilterRandomOnEvent {

    private static final String EVENT_ID = "filter_random_count";
    private static final String KEY_COUNT = "count";

    private int mClickRandomEventNum = 0;
    public FilterRandomOnEvent() {
    }

    public void onClickRandomButton() {
        mClickRandomEventNum++;
    }

    public void onClickOtherButtonOrPause(Context context) {
        if (mClickRandomEventNum == 0) return;
        // Caps the reported text: 3 clicks sends "3" and 150 sends "100+"; with zero clicks
        // nothing is sent.
        String num = mClickRandomEventNum > 100 ? "100+" : ""+mClickRandomEventNum;
        HashMap<String, String> map = new HashMap<String, String>();
        map.put(KEY_COUNT,num);
        StatApi.onEvent(context, EVENT_ID,map);
        mClickRandomEventNum = 0;
    }


}
