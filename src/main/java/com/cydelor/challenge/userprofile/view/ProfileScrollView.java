/*
 * A ScrollView with only the XML constructor, giving layouts a class of their own for the card's
 * scroll container.
 */
package com.cydelor.challenge.userprofile.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The scroll container of a profile card.
 */
public class ProfileScrollView extends ScrollView {

    public ProfileScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
