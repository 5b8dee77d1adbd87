/*
 * Shows a package's title and download progress in a dialog and hands out a listener for the
 * downloader to drive. Progress moves the bar, and success or failure closes the dialog.
 * Cancelling the dialog only sets a flag. The downloader learns of it only when it calls
 * ensureCancelDownload.
 */
package com.cydelor.shop.ui.wideget;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cydelor.shop.R;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.cydelor.shop.ui.viewmode.PreviewBaseViewMode;
import com.melnetor.base.ResourceDownloadListener;

/**
 * The dialog shown while a package downloads for a user who sees ads: the package's title, the
 * progress and a cancel button (the ad slot stays empty: the ad SDK's stand-in never fills).
 * Closing it cancels the download unless cancelling was turned off.
 */
public class ResourceDownloadAdDialog extends Dialog {
    private final ProgressBar mProgress;
    private boolean mCancelEnabled = true;
    /**
     * Set once and never cleared, so after one cancel every later ensureCancelDownload answers
     * true.
     */
    private boolean mCancelRequested = false;

    private final ResourceDownloadListener mListener = new ResourceDownloadListener() {
        @Override
        public void onDownloading(int progress) {
            // Expects a value on the 0..100 scale set by setMax(100).
            mProgress.setProgress(progress);
        }

        @Override
        public void onDownloadSucceed() {
            dismissQuietly();
        }

        @Override
        public void onDownloadFailed(String reason) {
            dismissQuietly();
        }

        @Override
        public boolean ensureCancelDownload() {
            return mCancelRequested;
        }
    };

    public ResourceDownloadAdDialog(Activity activity, ShopResourcePackageV2 pkg, PreviewBaseViewMode viewMode) {
        super(activity);
        setContentView(R.layout.layout_shop_download_ad_dialog);
        ((TextView) findViewById(R.id.tv_download_ad_title)).setText(pkg.getTitle());
        mProgress = (ProgressBar) findViewById(R.id.progress_download_ad);
        mProgress.setMax(100);
        findViewById(R.id.tv_download_ad_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // With cancelling turned off, the dialog still closes but the download is not
                // asked to stop.
                if (mCancelEnabled) {
                    mCancelRequested = true;
                }
            }
        });
    }

    public void enableCancelDownload(boolean enable) {
        mCancelEnabled = enable;
    }

    public ResourceDownloadListener getResourceDownloadListener() {
        return mListener;
    }

    /**
     * The listener can fire after the dialog is gone. The isShowing check skips that case, and an
     * IllegalArgumentException from dismiss is ignored.
     */
    private void dismissQuietly() {
        if (isShowing()) {
            try {
                dismiss();
            } catch (IllegalArgumentException e) {
            }
        }
    }
}
