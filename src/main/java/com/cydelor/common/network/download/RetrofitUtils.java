/*
 * Downloads a URL into a local file through one shared OkHttp client and reports the outcome to a
 * FileDownloadListener. The request runs on OkHttp's threads, the body is streamed into the file,
 * and each call ends in onSuccess or onFail.
 */
package com.cydelor.common.network.download;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RetrofitUtils {

    private static final OkHttpClient sClient = new OkHttpClient();

    /**
     * Downloads url into the file at path in the background. The listener is called on the
     * download thread; a failed download leaves no file behind.
     */
    public static void downloadFile(String url, final String path, final FileDownloadListener listener) {
        Request request;
        // A URL the builder rejects is reported with -1 at once, on the caller's thread, and
        // nothing is requested.
        try {
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException e) {
            listener.onFail("downloadFile", -1, e.getMessage());
            return;
        }
        sClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                listener.onFail("downloadFile", -1, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                File file = new File(path);
                try {
                    // A non-2xx reply reports its status and message and never creates the file.
                    if (!response.isSuccessful()) {
                        listener.onFail("downloadFile", response.code(), response.message());
                        return;
                    }
                    if (file.getParentFile() != null) {
                        file.getParentFile().mkdirs();
                    }
                    try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(file)) {
                        byte[] buffer = new byte[16 * 1024];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                        }
                    }
                } catch (IOException e) {
                    file.delete();
                    listener.onFail("downloadFile", response.code(), e.getMessage());
                    return;
                } finally {
                    response.close();
                }
                listener.onSuccess(path);
            }
        });
    }
}
