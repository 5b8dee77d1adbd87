/*
 * Base for the SDK's screens: onCreate runs a fixed sequence of hooks that subclasses fill in, and
 * the class adds slide transitions and a resumed flag. The order is isValid, optional immersive
 * window setup, initContent, reading the serialized info extra into activityInfo, and isInfoValid.
 * initView and initData2 run only when both checks pass. notifyChanged reruns initData2 to
 * refresh.
 */
package com.cydelor.challenge.base;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.cydelor.challenge.utils.VersionManager;
import com.cydelor.common.utils.LogUtils;

/**
 * ActivityBundleInfo here is a type parameter that fixes the type of activityInfo for each
 * subclass.
 */
abstract public class BaseActivity<ActivityBundleInfo extends BaseActivityInfo> extends FragmentActivity {

    public static final String PARAM_KEY_ACTIVITY_INFO = "Activity_Info";

    protected ActivityBundleInfo activityInfo;

    /**
     * Set true in onResume and false in onStop, so it stays true while the screen is paused but
     * still visible; volatile so other threads see the latest value.
     */
    protected volatile boolean isResumed = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A screen that needs a precondition (MatchActivity: an account) closes itself here.
        if (!isValid()) {
            return;
        }

        if (isImmersiveEnabled()) {
            // On selfie builds the status bar is hidden; otherwise, on Lollipop and above, content
            // is laid out under a transparent status bar.
            if (VersionManager.isSelfie(this)) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Window window = getWindow();
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                    window.setStatusBarColor(Color.TRANSPARENT);
                }
            }
        }
        // initContent runs before activityInfo is set, so it must not read activityInfo; initView
        // and initData2 may.
        initContent();

        Intent intent = getIntent();
        // A missing extra leaves activityInfo null.
        activityInfo = (ActivityBundleInfo) intent.getSerializableExtra(BaseActivity.PARAM_KEY_ACTIVITY_INFO);

        if (!isInfoValid()) {
            finish();
        } else {
            initView();
            initData2();
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        // Slide animations are looked up by name in the host package's anim resources;
        // getIdentifier returns 0 if one is absent, and 0 means no animation.
        overridePendingTransition(getResources().getIdentifier("slide_in", "anim", getPackageName())
                , getResources().getIdentifier("slide_out", "anim", getPackageName()));
    }

    public void startActivityWithoutAnim(Intent intent) {
        // Calls the superclass directly to skip the slide transition added by the override above.
        super.startActivityForResult(intent, 0);
    }


    @Override
    public void finish() {
        super.finish();
        // Reverse slide for leaving; finishWithoutAnim skips it.
        overridePendingTransition(getResources().getIdentifier("slide_in_back", "anim", getPackageName())
                , getResources().getIdentifier("slide_out_back", "anim", getPackageName()));
    }

    public void finishWithoutAnim() {
        super.finish();
    }

    protected boolean isInfoValid() {
        return true;
    }

    /**
     * False when the screen cannot open; the override has already left it then.
     */
    protected boolean isValid() {
        return true;
    }

    protected boolean isImmersiveEnabled() {
        return true;
    }

    public void notifyChanged() {
        initData2();
    }

    abstract protected void initContent();

    abstract protected void initView();

    abstract protected void initData2();

    @Override
    protected void onResume() {
        LogUtils.d("xxxx",this + "onResume");
        super.onResume();
        isResumed = true;
    }

    @Override
    protected void onStop() {
        LogUtils.d("xxxx",this + "onStop");
        super.onStop();
        isResumed = false;
    }

    public int getStatusBarHeight() {
        return getStatusBarHeight(getApplicationContext());
    }

    /**
     * Reads the platform status_bar_height dimen; returns 0 below Lollipop or when the resource id
     * is not found.
     */
    public static int getStatusBarHeight(Context context) {
        int height = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int statusBarId = context.getResources()
                    .getIdentifier("status_bar_height", "dimen", "android");
            if (statusBarId > 0) {
                height = context.getResources().getDimensionPixelSize(statusBarId);
            }
        }
        return height;
    }
}
