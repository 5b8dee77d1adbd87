/*
 * Fragment that shows itself through a FragmentManager the caller must set beforehand, tracking
 * visibility in isShow.
 */
package com.cydelor.challenge.base;

import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

public class BaseFragment extends Fragment {

    protected FragmentManager fragmentManager;

    public boolean isShow = false;

    public void show(@IdRes int targetFragmentFragmentId) {
        if (!isAdded()) {
            // The first show adds the fragment synchronously into the given container; later shows
            // only unhide it, so the container id is then ignored.
            fragmentManager.beginTransaction().add(targetFragmentFragmentId, this)
                    .commitNowAllowingStateLoss();
        } else {
            if (isHidden()) {
                fragmentManager.beginTransaction().show(this).commitAllowingStateLoss();
            }
        }
        isShow = true;
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public void setDismiss() {
        isShow = false;
    }
}
