/*
 * Adds only a shared field to the support Fragment; subclasses set and read it themselves.
 */
package com.melnetor.selfie;

import android.support.v4.app.Fragment;
import android.view.View;

/**
 * The base of the selfie app's fragments; mRootView is the view that onCreateView made.
 */
public class BaseFragment extends Fragment {
    protected View mRootView;
}
