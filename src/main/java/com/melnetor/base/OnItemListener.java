/*
 * Typed row-click callback: the clicked view, its position and item.
 */
package com.melnetor.base;

import android.view.View;

public interface OnItemListener<T> {

  void onItemClick(View view, int position, T t);
}
