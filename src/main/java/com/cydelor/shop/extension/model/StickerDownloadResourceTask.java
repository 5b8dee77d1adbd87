/*
 * Keeps the base task's download and target folder; its only change is resetting
 * StampCategoryFactory once a package is unpacked, so the stamp catalogue is built again and
 * includes the new folder.
 */
package com.cydelor.shop.extension.model;

import android.content.Context;

import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.cydelor.stamp.StampCategoryFactory;
import com.melnetor.base.ResourceDownloadListener;

import java.io.File;

/**
 * Downloads a sticker (stamp) package into its folder; the stamp catalogue is read again after.
 */
public class StickerDownloadResourceTask extends BaseDownloadResourceTask {
    public StickerDownloadResourceTask(Context context, ResourceDownloadListener listener) {
        super(context, listener);
    }

    @Override
    protected void onUnpacked(ShopResourcePackageV2 pkg, File folder) {
        // Runs only after the files are in place; resetting before unpacking could rebuild the
        // catalogue without them.
        StampCategoryFactory.reset();
    }
}
