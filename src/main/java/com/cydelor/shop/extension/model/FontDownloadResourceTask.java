/*
 * Downloads a font package with the base task's behaviour unchanged; only the context and listener
 * are passed on.
 */
package com.cydelor.shop.extension.model;

import android.content.Context;

import com.melnetor.base.ResourceDownloadListener;

/**
 * Downloads a font package into its folder.
 */
public class FontDownloadResourceTask extends BaseDownloadResourceTask {
    public FontDownloadResourceTask(Context context, ResourceDownloadListener listener) {
        super(context, listener);
    }
}
