/*
 * Builds TemplateCollage objects from template folders found on disk and in the assets.
 * getTemplates walks the roots that getTemplateRoots lists, downloaded folders first, and keeps
 * the templates whose cell count matches; each call constructs every template again.
 */
package com.melnetor.collage;

import android.content.Context;

import com.cydelor.assets.TemplateCollage;
import com.cydelor.assets.TemplateCollageCategory;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * The collage templates: the downloaded ones (TemplateCollageCategory's download folder), then
 * the bundled ones (assets "collage/"), each set in name order.
 */
public class CollageFactory {
    private static CollageFactory sInstance;

    private final Context mContext;

    private CollageFactory(Context context) {
        // Holds the application context, so the singleton keeps no activity alive.
        mContext = context.getApplicationContext();
    }

    public static synchronized CollageFactory getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CollageFactory(context);
        }
        return sInstance;
    }

    /**
     * The unlock that sharing to Facebook gives. No template is locked (TemplateCollage.isLock()
     * is always false), so nothing waits for it.
     */
    public void openFacebookLock() {
    }

    /**
     * The templates with that many cells.
     */
    public List<TemplateCollage> getTemplates(int cellCount) {
        List<TemplateCollage> result = new ArrayList<TemplateCollage>();
        for (String root : getTemplateRoots()) {
            // The root is an absolute path for downloaded templates and an assets-relative one for
            // bundled ones.
            TemplateCollage template = new TemplateCollage(mContext, root);
            if (template.getCellsCount() == cellCount) {
                result.add(template);
            }
        }
        return result;
    }

    private List<String> getTemplateRoots() {
        List<String> roots = new ArrayList<String>();
        // list() returns null when the download folder is missing or unreadable, which leaves only
        // the bundled templates.
        String[] downloaded = new File(mContext.getFilesDir(), TemplateCollageCategory.DOWNLOAD_FOLDER).list();
        if (downloaded != null) {
            Arrays.sort(downloaded);
            for (String title : downloaded) {
                roots.add(TemplateCollageCategory.getDownloadFolder(mContext, title).getAbsolutePath());
            }
        }
        try {
            String[] bundled = mContext.getAssets().list(TemplateCollageCategory.ASSETS_FOLDER);
            // the folders' names (an asset manager may list the files below them, "grid3/config.json")
            Set<String> titles = new TreeSet<String>();
            for (String name : bundled == null ? new String[0] : bundled) {
                // Only the first path part counts; the TreeSet merges an entry and its inner paths
                // into one name and sorts the names.
                titles.add(name.split("/")[0]);
            }
            for (String title : titles) {
                roots.add(TemplateCollageCategory.ASSETS_FOLDER + "/" + title);
            }
        } catch (IOException e) {
        }
        return roots;
    }
}
