package com.melnetor.base;

/**
 * 下载安装监听
 *
 */
public abstract class ResourceDownloadListener {
    /**
     * 下载过程中的进度
     * @param progress
     */
    public abstract void onDownloading(int progress);

    /**
     * 下载成功
     */
    public abstract void onDownloadSucceed();

    /**
     * Optional hook that does nothing unless it is overridden.
     */
    public void onDownloadCanceled() {
    }

    /**
     * 下载失败回调
     * @param reason 下载失败原因.
     */
    public abstract void onDownloadFailed(String reason);

    /**
     * 确保下载被取消
     */
    public boolean ensureCancelDownload() {
        // By default no cancellation is ensured, so this returns false.
        return false;
    }

}
