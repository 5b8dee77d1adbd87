/*
 * A bundled font entry is built from an asset folder. Its typeface is loaded from that folder's
 * `typeface.ttf`, and its path and thumbnail URI are derived from the font name.
 */
package com.ixtanex.hz.selfportrait.editor.font;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;

import java.io.File;

public class AssertFontItem implements FontItem {
    protected String fontName;
    protected Typeface typeface;
    protected boolean tagNew = false;

    public AssertFontItem(Context context, String dir, String name) {
        // `FontFactory` passes `dir` as "font/<name>", so the name "abc" loads
        // "font/abc/typeface.ttf" from the assets.
        typeface = Typeface.createFromAsset(context.getAssets(), dir + "/" + FontFactory.TTF);
        fontName = name;
    }

    @Override
    public Typeface getTypeface() {
        return typeface;
    }

    @Override
    public boolean isTagNew() {
        return tagNew;
    }

    @Override
    public String getPath() {
        // Returns a path relative to the assets, such as "font/abc", not a file-system path.
        return FontFactory.PATH + File.separator + fontName;
    }

    @Override
    public String getName() {
        return fontName;
    }

    @Override
    public String getThumb() {
        return "file:///android_asset/" + getPath() + File.separator + FontFactory.THUMB;
    }

    public void setTagNew(boolean value) {
        tagNew = value;
    }

    @Override
    public String toString() {
        return fontName;
    }

    @Override
    public boolean equals(Object o) {
        // Two items match when this name equals the other object's `toString`. An empty name
        // matches nothing.
        return TextUtils.isEmpty(fontName) ? false : fontName.equals(o.toString());
    }
}
