/*
 * Chooses where a filter package lands and what follows unpacking: the mTemp flag, fixed at
 * construction, switches both the target folder and whether the package is recorded locally.
 */
package com.cydelor.shop.extension.model;

import android.content.Context;

import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.melnetor.base.ResourceDownloadListener;

import java.io.File;

/**
 * Downloads a filter package. The temporary copy (for a preview) goes beside the final folder;
 * a final download is added to the filter lists.
 */
public class FilterDownloadResourceTask extends BaseDownloadResourceTask {
    private final boolean mTemp;

    public FilterDownloadResourceTask(Context context, ResourceDownloadListener listener) {
        // Defaults to a final download.
        this(false, context, listener);
    }

    public FilterDownloadResourceTask(boolean temp, Context context, ResourceDownloadListener listener) {
        super(context, listener);
        mTemp = temp;
    }

    @Override
    protected String getTargetPath(ShopResourcePackageV2 pkg) {
        // ResourceUtil supplies both paths, so a temporary preview copy and the final folder never
        // share files.
        return mTemp ? ResourceUtil.getResourceTempLocalPath(pkg) : ResourceUtil.getResourceLocalPath(pkg);
    }

    @Override
    protected void onUnpacked(ShopResourcePackageV2 pkg, File folder) {
        // Skipping the insert for a temp copy keeps a preview out of the local package records
        // even though its files were unpacked.
        if (!mTemp) {
            ResourceUtil.insertLocalResourcePackage(context, pkg);
        }
    }
}
