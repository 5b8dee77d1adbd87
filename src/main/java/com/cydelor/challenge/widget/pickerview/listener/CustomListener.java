/*
 * One callback that receives the inflated content view before the wheels are set up.
 */
package com.cydelor.challenge.widget.pickerview.listener;

import android.view.View;

/**
 * Called with the picker's own layout once it is inflated.
 */
public interface CustomListener {
    void customLayout(View v);
}
