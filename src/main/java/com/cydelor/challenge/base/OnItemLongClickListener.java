/*
 * Callback for a long click on an item, with touch coordinates x and y.
 */
package com.cydelor.challenge.base;

public interface OnItemLongClickListener {
    void onClick(int position, float x, float y);
}
