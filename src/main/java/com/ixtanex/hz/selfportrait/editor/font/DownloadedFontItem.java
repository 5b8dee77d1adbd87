/*
 * A downloaded font entry is built from an absolute folder path. Its typeface comes from
 * `typeface.ttf` in that folder and its thumbnail from `thumb.png` beside it.
 */
package com.ixtanex.hz.selfportrait.editor.font;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;

import java.io.File;

public class DownloadedFontItem implements FontItem {
    private Typeface mTypeface;
    private String mPath = null; //绝对路径
    private String mFontName;
    private boolean mTagNew = false;

    public DownloadedFontItem(Context context, String path, String name) {
        mPath = path;
        // A failure to read the file is printed and leaves `mTypeface` null. `getTypeface` can
        // then return null, and callers must allow for that.
        try {
            mTypeface = Typeface.createFromFile(mPath + File.separator + FontFactory.TTF);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        mFontName = name;
    }

    @Override
    public Typeface getTypeface() {
        return mTypeface;
    }

    @Override
    public boolean isTagNew() {
        return mTagNew;
    }

    @Override
    public String getPath() {
        // This absolute folder path is what `FontFactory.isDownloadedItem` checks against the
        // download prefix.
        return mPath;
    }

    @Override
    public String getName() {
        return mFontName;
    }

    @Override
    public String getThumb() {
        // The literal "thumb.png" has the same value as `FontFactory.THUMB`.
        return getPath() + File.separator + "thumb.png";
    }

    public void setTagNew(boolean value) {
        mTagNew = value;
    }

    @Override
    public String toString() {
        return mFontName;
    }

    @Override
    public boolean equals(Object o) {
        // Uses the same name-based equality as the bundled items.
        return TextUtils.isEmpty(mFontName) ? false : mFontName.equals(o.toString());
    }
}
