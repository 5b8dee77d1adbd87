/*
 * Base fragment that builds subclasses reflectively and keeps their argument bundle in a field
 * once onCreate runs.
 */
package com.cydelor.challenge.push.im.emoji;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {

    protected Bundle arguments;

    /**
     * Creates the fragment through its public no-argument constructor, attaches the bundle, and
     * returns it cast to the caller's expected type.
     */
    public static <T extends Fragment> T newInstance(Class fragmentClass, Bundle bundle) {
        Fragment fragment = null;
        try {
            fragment = (Fragment) fragmentClass.newInstance();
        } catch (java.lang.InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        fragment.setArguments(bundle);
        return (T) fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set only here, so arguments is still null in code that runs before onCreate.
        arguments = getArguments();
    }

}
