/*
 * Downloads a makeup package using the base task's download, unpacking and target folder as they
 * are, overriding nothing.
 */
package com.cydelor.shop.extension.model;

import android.content.Context;

import com.melnetor.base.ResourceDownloadListener;

/**
 * Downloads a makeup package into its folder.
 */
public class MakeupDownloadResourceTask extends BaseDownloadResourceTask {
    public MakeupDownloadResourceTask(Context context, ResourceDownloadListener listener) {
        super(context, listener);
    }
}
