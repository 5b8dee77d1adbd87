/*
 * Downloads a graffiti brush package using the base task's download, unpacking and target folder
 * as they are, overriding nothing.
 */
package com.cydelor.shop.extension.model;

import android.content.Context;

import com.melnetor.base.ResourceDownloadListener;

/**
 * Downloads a graffiti brush package into its folder.
 */
public class GraffitiDownloadResourceTask extends BaseDownloadResourceTask {
    public GraffitiDownloadResourceTask(Context context, ResourceDownloadListener listener) {
        super(context, listener);
    }
}
