/*
 * Hands back one result value of the caller's chosen type.
 */
package com.melnetor.base;

public interface OnResultListener<T> {
  void onResultAttached(T data);
}
