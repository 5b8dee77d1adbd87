/*
 * Base for view modes: holds the hosting activity and a root view that subclasses fill in, with
 * empty resume, pause and destroy hooks. The ad dialog field is static, so every view mode shares
 * one reference.
 */
package com.cydelor.shop.ui.viewmode;

import android.app.Activity;
import android.view.View;

import com.cydelor.shop.ui.wideget.ResourceDownloadAdDialog;

public abstract class BaseViewMode {
    public static ResourceDownloadAdDialog mDialogAds = null;
    protected View rootView = null;
    protected Activity activity = null;
    public BaseViewMode(Activity activity) {
        super();
        this.activity = activity;
    }

    public View getRootView() {
        return rootView;
    }

    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
    }

}
