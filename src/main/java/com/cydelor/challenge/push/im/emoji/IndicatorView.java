/*
 * Reuses the login banner's page indicator under this package, offering only the constructor that
 * XML inflation uses.
 */
package com.cydelor.challenge.push.im.emoji;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.cydelor.challenge.login.LoginActivity;

/**
 * The page dots under the emoji pages: the login banner's indicator.
 */
public class IndicatorView extends LoginActivity.IndicatorView {

    public IndicatorView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
}
