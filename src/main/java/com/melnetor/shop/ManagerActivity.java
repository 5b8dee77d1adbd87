/*
 * Hosts the shop manager screen, whose content is the root view of a ShopManagerViewMode built
 * with this activity and its support fragment manager. On API 17 and later, each resume sets the
 * window decor view to left-to-right layout.
 */
package com.melnetor.shop;

import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.melnetor.selfie.BaseActivity;
import com.melnetor.util.CommonUtil;
import com.google.firebase.perf.metrics.AppStartTrace;
import com.cydelor.shop.ui.viewmode.ShopManagerViewMode;

public class ManagerActivity extends BaseActivity {
    ShopManagerViewMode viewMode = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppStartTrace.setLauncherActivityOnCreateTime("com.melnetor.shop.ManagerActivity");
        super.onCreate(savedInstanceState);
        // The view mode has to exist before setContentView, because its root view is the content.
        viewMode = new ShopManagerViewMode(this, getSupportFragmentManager());
        setContentView(viewMode.getRootView());
        initControl();
    }

    private void initControl() {
    }

    @Override
    protected void onResume() {
        AppStartTrace.setLauncherActivityOnResumeTime("com.melnetor.shop.ManagerActivity");
        super.onResume();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            View rootView = getWindow().getDecorView();
            if (CommonUtil.isRtlLayout()) {
            }
            // Runs on every resume on API 17 and up whatever isRtlLayout returns, so this screen
            // always lays out left to right.
            rootView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        AppStartTrace.setLauncherActivityOnStartTime("com.melnetor.shop.ManagerActivity");
        super.onStart();
    }
}
