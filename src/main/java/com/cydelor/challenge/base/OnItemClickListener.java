/*
 * Callback for a click on the item at position, with a direction value.
 */
package com.cydelor.challenge.base;

public interface OnItemClickListener {
    void onClick(int position,int direction);
}
