/*
 * Lists a filter pack's sub-folders and makes one Filter per folder, named with the folder and the
 * pack's last path part. getFilters loads once and caches the result. listFolders chooses disk or
 * assets by a leading slash, and assetFolders is shared with FilterFactory.
 */
package com.melnetor.filter;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

/**
 * A filter pack: a folder whose sub-folders are filter templates, read from the assets or, for an
 * absolute path, from disk (a downloaded pack). Two categories are equal when their paths are.
 */
public class FilterCategory {

    private final Context mContext;
    private final String mPath;
    /**
     * Null until the first getFilters call; afterwards the same list is returned and never
     * re-read.
     */
    private ArrayList<Filter> mFilters = null;

    public FilterCategory(Context context, String path) {
        mContext = context;
        mPath = path;
    }

    public String getPath() {
        return mPath;
    }

    /**
     * The pack's filters in folder-name order, read once. A pack that cannot be listed has none.
     */
    public ArrayList<Filter> getFilters() {
        if (mFilters == null) {
            mFilters = new ArrayList<Filter>();
            // The last path part: "filters/basic" gives "basic", and a path with no slash is used
            // whole.
            String parent = mPath.substring(mPath.lastIndexOf('/') + 1);
            for (String name : listFolders()) {
                Filter filter = new Filter(mContext, mPath + "/" + name);
                filter.setName(name, parent);
                mFilters.add(filter);
            }
        }
        return mFilters;
    }

    private String[] listFolders() {
        ArrayList<String> names = new ArrayList<String>();
        if (mPath.startsWith("/")) {
            File[] files = new File(mPath).listFiles();
            if (files != null) {
                for (File f : files) {
                    if (f.isDirectory()) {
                        names.add(f.getName());
                    }
                }
            }
        } else {
            names.addAll(assetFolders(mContext, mPath));
        }
        String[] result = names.toArray(new String[0]);
        // Sorts both sources, so disk packs, which File.listFiles returns in no set order, also
        // come out by name.
        Arrays.sort(result);
        return result;
    }

    /**
     * The sub-folders of an asset folder, by name. Some asset managers list a folder's files with
     * their inner paths (such as "Warm/params.json"), so the first path part of each entry counts.
     */
    static Set<String> assetFolders(Context context, String path) {
        Set<String> names = new TreeSet<String>();
        try {
            String[] entries = context.getAssets().list(path);
            if (entries != null) {
                for (String entry : entries) {
                    int slash = entry.indexOf('/');
                    // A slash after the first character marks an inner path, so its prefix is the
                    // folder.
                    if (slash > 0) {
                        names.add(entry.substring(0, slash));
                    } else {
                        // A plain entry counts only if listing it returns something, which skips
                        // files and empty folders.
                        String[] inner = context.getAssets().list(path + "/" + entry);
                        if (inner != null && inner.length > 0) {
                            names.add(entry);
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return names;
    }

    @Override
    public boolean equals(Object o) {
        // FilterFactory.init relies on this to skip asset packs already restored from the saved
        // order.
        return o instanceof FilterCategory && mPath.equals(((FilterCategory) o).mPath);
    }

    @Override
    public int hashCode() {
        return mPath.hashCode();
    }
}
