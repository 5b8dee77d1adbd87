package com.melnetor.base;

/**
 * a simple callback contains boolean parameter
 */
public interface OnBoolResultListener {
  /**
   * Receives the boolean result of the operation.
   */
  void onResultAttached(boolean hasAttach);
}
