/*
 * Lists the templates the app can use: downloaded folders first, the bundled ones after, each kept
 * only when its string.json opens. Shop templates are downloaded through ShopResourceManager, with
 * a set of zip URLs in flight. downLoadYunTemplate adds a URL, and removeZipUrl must be called
 * when that download ends, or the same zip can never be started again.
 */
package com.melnetor.selfie.makeup.res;

import android.app.Application;

import com.cydelor.shop.extension.model.ResourceUtil;
import com.cydelor.shop.extension.model.ShopResourceManager;
import com.melnetor.base.ResourceDownloadListener;
import com.melnetor.selfie.makeup.widget.MakeListItemView;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * The makeup templates on the device, and the downloads of the shop's ones.
 */
public class ResManager {
    private final Application mApplication;
    /** The zips being downloaded, so that a template is not fetched twice at the same time. */
    private final Set<String> mDownloadingZipUrls = new HashSet<String>();

    public ResManager(Application application) {
        mApplication = application;
    }

    /**
     * The usable templates: the shop packs downloaded into "<filesDir>/makeup_v2", newest first,
     * then the ones in the assets' "makeup_v2", by folder name.
     */
    public List<LocalTemplate> getLocalTemplate(Application application) {
        List<LocalTemplate> list = new ArrayList<LocalTemplate>();
        // listFiles gives null when the folder does not exist, such as before the first download;
        // the check below covers that.
        File[] downloaded = new File(ResourceUtil.DOWNLOAD_FILE_PATH_ES_MAKEUPV2).listFiles(new FileFilter() {
            @Override
            public boolean accept(File file) {
                // A pack still being unpacked sits in its temp folder beside the final one.
                return file.isDirectory() && !file.getName().endsWith(ResourceUtil.TEMP);
            }
        });
        if (downloaded != null) {
            Arrays.sort(downloaded, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    // Compares b to a, so the newest comes first: a folder modified at 200 goes
                    // before one modified at 100. Long.compare also avoids the overflow of
                    // subtracting the two times.
                    return Long.compare(b.lastModified(), a.lastModified());
                }
            });
            for (File folder : downloaded) {
                addIfAvailable(list, new LocalTemplate(application, folder.getAbsolutePath()));
            }
        }
        // The asset list names the folders, or (as Robolectric lists them) the files below them.
        TreeSet<String> folders = new TreeSet<String>();
        try {
            String[] entries = application.getAssets().list(ResourceUtil.MAKEUPV2);
            if (entries != null) {
                for (String entry : entries) {
                    folders.add(entry.split("/")[0]);
                }
            }
        } catch (IOException e) {
            // An unreadable asset list leaves just the downloaded templates.
            e.printStackTrace();
        }
        for (String folder : folders) {
            // Asset paths are relative to the assets, unlike the absolute paths of the downloaded
            // folders.
            addIfAvailable(list, new LocalTemplate(application, ResourceUtil.MAKEUPV2 + File.separator + folder));
        }
        return list;
    }

    private static void addIfAvailable(List<LocalTemplate> list, LocalTemplate template) {
        if (template.isTemplateAvailable()) {
            list.add(template);
        }
    }

    /**
     * Downloads a shop template (a YunTemplate) into its folder through the shop; the listener,
     * which updates the view, hears of it on the main thread. A zip already being downloaded is not
     * started again.
     */
    public void downLoadYunTemplate(MakeListItemView view, LocalTemplate template, ResourceDownloadListener listener) {
        // A template already on the device has nothing to download.
        if (!(template instanceof YunTemplate)) {
            return;
        }
        YunTemplate yunTemplate = (YunTemplate) template;
        synchronized (mDownloadingZipUrls) {
            // Set.add returns false when the URL is already in, so a second tap during a download
            // starts nothing. With no shop package, the URL is never added.
            if (yunTemplate.getShopResourcePackageV2() == null || !mDownloadingZipUrls.add(yunTemplate.getZipUrl())) {
                return;
            }
        }
        // Started outside the lock; the URL stays in the set until removeZipUrl is called.
        new ShopResourceManager(mApplication).downloadResourcePackage(yunTemplate.getShopResourcePackageV2(),
                false, listener);
    }

    /**
     * The zip's download has ended.
     */
    public void removeZipUrl(String zipUrl) {
        synchronized (mDownloadingZipUrls) {
            mDownloadingZipUrls.remove(zipUrl);
        }
    }
}
