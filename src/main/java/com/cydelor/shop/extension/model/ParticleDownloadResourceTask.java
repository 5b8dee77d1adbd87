/*
 * Downloads a particle package using the base task's download, unpacking and target folder as they
 * are, overriding nothing.
 */
package com.cydelor.shop.extension.model;

import android.content.Context;

import com.melnetor.base.ResourceDownloadListener;

/**
 * Downloads a particle package into its folder.
 */
public class ParticleDownloadResourceTask extends BaseDownloadResourceTask {
    public ParticleDownloadResourceTask(Context context, ResourceDownloadListener listener) {
        super(context, listener);
    }
}
