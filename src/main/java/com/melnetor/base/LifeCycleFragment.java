/*
 * Fragment that carries one object of any type in its data field and forwards each of its six
 * lifecycle callbacks to one optional listener, each after the framework's own handling.
 */
package com.melnetor.base;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;

public class LifeCycleFragment<T> extends Fragment {

  public interface LifecycleListener {

    void onCreate();

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();
  }

  /**
   * Protected so subclasses can create, replace and release the held object themselves.
   */
  protected T data = null;
  /**
   * Only one listener is kept; adding another replaces the first, and one added after onCreate
   * misses that callback.
   */
  private LifecycleListener mLifecycleListener = null;

  public void addData(T data) {
    this.data = data;
  }

  public T getData() {
    return data;
  }

  public void addLifecycleListener(LifecycleListener listener) {
    mLifecycleListener = listener;
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    // super runs first so the listener sees the fragment already created.
    super.onCreate(savedInstanceState);
    if (mLifecycleListener != null) {
      mLifecycleListener.onCreate();
    }
  }

  @Override
  public void onStart() {
    super.onStart();
    if (mLifecycleListener != null) {
      mLifecycleListener.onStart();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    if (mLifecycleListener != null) {
      mLifecycleListener.onResume();
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    if (mLifecycleListener != null) {
      mLifecycleListener.onPause();
    }
  }

  @Override
  public void onStop() {
    super.onStop();
    if (mLifecycleListener != null) {
      mLifecycleListener.onStop();
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (mLifecycleListener != null) {
      mLifecycleListener.onDestroy();
    }
  }
}
