/*
 * Receives the tapped cell's view and its adapter position at the moment of the tap.
 */
package com.cydelor.common.adapter.recyclerview;

import android.view.View;

public interface OnItemClickListener {

    void onItemClick(View view, int position);
}
