/*
 * Each task fetches one package zip into the cache directory, replaces the target folder with its
 * unpacked contents, and always deletes the zip afterwards. doInBackground returns null for
 * success or a failure reason, and onPostExecute passes that to the listener. The stop check runs
 * once per downloaded chunk. A stop from either cancel() or the listener ends the download with
 * "Cancelled". Subclasses may choose a different folder or act on the unpacked files.
 */
package com.cydelor.shop.extension.model;

import android.content.Context;
import android.os.AsyncTask;

import com.cydelor.common.utils.FileUtils;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.melnetor.base.ResourceDownloadListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads one shop package (the zip at its package URL) and unpacks it into the folder that
 * {@link ResourceUtil} gives for it. Progress (0..100) and the outcome reach the listener on the
 * main thread; a failure reason "Cancelled" means the listener asked to stop.
 */
public abstract class BaseDownloadResourceTask extends AsyncTask<ShopResourcePackageV2, Integer, String> {
    public static final String CANCELLED = "Cancelled";
    /**
     * One client, created on first use, is shared by every download task.
     */
    private static OkHttpClient sClient;

    protected final Context context;
    protected final ResourceDownloadListener listener;

    public BaseDownloadResourceTask(Context context, ResourceDownloadListener listener) {
        // Only the application context is kept, because the task outlives the caller's screen.
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    /**
     * The folder the package is unpacked into.
     */
    protected String getTargetPath(ShopResourcePackageV2 pkg) {
        return ResourceUtil.getResourceLocalPath(pkg);
    }

    /**
     * Runs on the worker thread once the files are in place.
     */
    protected void onUnpacked(ShopResourcePackageV2 pkg, File folder) {
    }

    private static synchronized OkHttpClient client() {
        if (sClient == null) {
            sClient = new OkHttpClient();
        }
        return sClient;
    }

    private boolean stopRequested() {
        // A download stops when cancel() was called on the task or when the listener asks through
        // ensureCancelDownload.
        return isCancelled() || (listener != null && listener.ensureCancelDownload());
    }

    @Override
    protected String doInBackground(ShopResourcePackageV2... packages) {
        // Only the first package is used; any others passed to execute are ignored.
        ShopResourcePackageV2 pkg = packages[0];
        String url = pkg.getPackageurl();
        String target = getTargetPath(pkg);
        // getTargetPath must not return null. This check is outside the try, so a null would throw
        // on the worker thread.
        if (url == null || url.isEmpty() || target.isEmpty()) {
            return "No package";
        }
        File folder = new File(target);
        // The zip name is unique per category and id. For example, category 3 and id 12 give
        // "shop_3_12.zip" in the cache directory.
        File zip = new File(context.getCacheDir(), "shop_" + pkg.getCategory() + "_" + pkg.getId() + ".zip");
        try {
            String reason = download(url, zip);
            if (reason != null) {
                return reason;
            }
            // The old folder is deleted only after a complete download, so a download stopped by
            // an HTTP status or the stop request leaves the previous copy in place.
            FileUtils.deleteDir(target);
            unzip(new FileInputStream(zip), folder);
            onUnpacked(pkg, folder);
            return null;
        } catch (IOException e) {
            // Any IOException, from the download or from unpacking, deletes the target folder.
            // Partly unpacked files are removed, and so is an older copy.
            FileUtils.deleteDir(target);
            return e.toString();
        } finally {
            // The zip is deleted on every path, including a partial file left by a stopped
            // download.
            zip.delete();
        }
    }

    private String download(String url, File zip) throws IOException {
        // The request runs synchronously on the AsyncTask worker thread.
        Response response = client().newCall(new Request.Builder().url(url).build()).execute();
        ResponseBody body = response.body();
        try {
            if (!response.isSuccessful() || body == null) {
                return "HTTP " + response.code();
            }
            long total = body.contentLength();
            InputStream in = body.byteStream();
            OutputStream out = new FileOutputStream(zip);
            try {
                byte[] buffer = new byte[8192];
                long done = 0;
                int len;
                while ((len = in.read(buffer)) > 0) {
                    // The stop check runs before each chunk is written, so a stop leaves a partial
                    // zip, which the finally block in doInBackground deletes.
                    if (stopRequested()) {
                        return CANCELLED;
                    }
                    out.write(buffer, 0, len);
                    done += len;
                    // contentLength is -1 when the length is unknown, and then only the final 100
                    // is published. For example, 50000 of 200000 bytes gives 25.
                    if (total > 0) {
                        publishProgress((int) (done * 100 / total));
                    }
                }
            } finally {
                out.close();
            }
            publishProgress(100);
            return null;
        } finally {
            // Closing the response also closes its body stream and frees the connection on every
            // return path.
            response.close();
        }
    }

    /**
     * Unpacks the zip that the stream holds into the folder, and closes the stream.
     */
    public static void unzip(InputStream zip, File folder) throws IOException {
        folder.mkdirs();
        ZipInputStream in = new ZipInputStream(zip);
        try {
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                // Each entry's name is taken as a path relative to the folder.
                File file = new File(folder, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // Parent folders are created because a zip may list files without separate folder
                // entries.
                file.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(file);
                try {
                    int len;
                    // ZipInputStream.read returns data only up to the end of the current entry.
                    while ((len = in.read(buffer)) > 0) {
                        out.write(buffer, 0, len);
                    }
                } finally {
                    out.close();
                }
            }
        } finally {
            // Closing the ZipInputStream also closes the stream that was passed in.
            in.close();
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (listener != null) {
            listener.onDownloading(values[0]);
        }
    }

    @Override
    protected void onPostExecute(String reason) {
        if (listener == null) {
            return;
        }
        if (reason == null) {
            listener.onDownloadSucceed();
        } else {
            listener.onDownloadFailed(reason);
        }
    }

    @Override
    protected void onCancelled(String reason) {
        if (listener != null) {
            listener.onDownloadFailed(CANCELLED);
        }
    }
}
