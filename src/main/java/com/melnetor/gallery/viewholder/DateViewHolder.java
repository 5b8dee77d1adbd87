/*
 * Shows the date text of the entry it is bound to in a single TextView.
 */
package com.melnetor.gallery.viewholder;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.melnetor.gallery.data.PhotoInfo;
import com.cydelor.gallery.R;

/**
 * The header above the photos of one day; a PhotoDateInfo carries the day's text as its name.
 */
public class DateViewHolder extends BaseViewHolder {
    public TextView tv_date;

    public DateViewHolder(View itemView, Activity activity) {
        super(itemView);
        tv_date = (TextView) itemView.findViewById(R.id.textview);
    }

    @Override
    public void onBindViewHolder(PhotoInfo info, int position) {
        // A null entry leaves the previous text in place.
        if (info != null) {
            tv_date.setText(info.mName);
        }
    }
}
