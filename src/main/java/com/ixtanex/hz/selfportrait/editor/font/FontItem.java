/*
 * Contract for a font entry: typeface, new tag, path, name and thumbnail.
 */
package com.ixtanex.hz.selfportrait.editor.font;

import android.graphics.Typeface;

public interface FontItem {

    Typeface getTypeface();

    boolean isTagNew();

    String getPath();

    String getName();

    String getThumb();
}
