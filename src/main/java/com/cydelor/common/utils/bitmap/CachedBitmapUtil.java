/*
 * Downloads an image once over a shared OkHttp client and stores it as a file under the cache
 * folder. This call and later calls with the same URL decode that file. The body is written to a
 * .part file first and renamed only after it has been copied completely.
 */
package com.cydelor.common.utils.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cydelor.common.network.RetrofitManager;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.common.utils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Web images kept as files in the app's cache folder (http_bitmap/, named by the URL's MD5), so
 * each URL is fetched once.
 */
public class CachedBitmapUtil {

    private static final OkHttpClient sClient = new OkHttpClient();

    /**
     * Blocks while fetching; call it off the main thread. Null when the URL is empty or the image
     * cannot be fetched or decoded.
     */
    public static Bitmap decodeBitmapHTTP(Context context, String url) {
        if (StringUtils.isEmpty(url)) {
            return null;
        }
        File folder = new File(context.getCacheDir(), "http_bitmap");
        File file = new File(folder, RetrofitManager.getMD5(url));
        // Only a completely copied file is given the final name, so its presence counts as a cache
        // hit and a half-written download never does.
        if (!file.isFile()) {
            File part = new File(folder, file.getName() + ".part");
            try (Response response = sClient.newCall(new Request.Builder().url(url).build()).execute()) {
                if (!response.isSuccessful() || response.body() == null) {
                    return null;
                }
                folder.mkdirs();
                try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(part)) {
                    byte[] buffer = new byte[16 * 1024];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                }
            } catch (IOException | IllegalArgumentException e) {
                LogUtils.e("CachedBitmapUtil", e);
                part.delete();
                return null;
            }
            part.renameTo(file);
        }
        return BitmapFactory.decodeFile(file.getPath());
    }
}
