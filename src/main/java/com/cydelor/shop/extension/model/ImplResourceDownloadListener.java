/*
 * Gives empty bodies to the three progress reports, so a caller can subclass it and override only
 * the reports it needs.
 */
package com.cydelor.shop.extension.model;

import com.melnetor.base.ResourceDownloadListener;

/**
 * A download listener that ignores every report; callers override those they need.
 */
public class ImplResourceDownloadListener extends ResourceDownloadListener {
    @Override
    public void onDownloading(int progress) {
    }

    @Override
    public void onDownloadSucceed() {
    }

    @Override
    public void onDownloadFailed(String reason) {
    }
}
