/*
 * Downloads a collage template package using the base task's download, unpacking and target folder
 * as they are, since it overrides nothing.
 */
package com.cydelor.shop.extension.model;

import android.content.Context;

import com.melnetor.base.ResourceDownloadListener;

/**
 * Downloads a collage template package into its folder.
 */
public class CollageExDownloadResourceTask extends BaseDownloadResourceTask {
    public CollageExDownloadResourceTask(Context context, ResourceDownloadListener listener) {
        super(context, listener);
    }
}
