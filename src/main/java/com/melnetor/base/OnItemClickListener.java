/*
 * Reports a clicked row's view, position and its untyped object.
 */
package com.melnetor.base;

import android.view.View;

public interface OnItemClickListener {

  void onItemClick(View view, int position, Object shop);
}
