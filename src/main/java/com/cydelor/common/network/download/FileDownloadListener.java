/*
 * Callback pair through which a file download reports its saved path or a failure.
 */
package com.cydelor.common.network.download;

public interface FileDownloadListener {

    void onSuccess(String file);

    /**
     * code is the HTTP status, or -1 when no response came.
     */
    void onFail(String method, int code, String msg);
}
