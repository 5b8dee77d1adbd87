/*
 * Wraps a template folder. The constructor reads string.json into a localized name and a default
 * name. The getters fall back from the local name to the default one, then to the folder's name. A
 * template counts as available when string.json opens under its root.
 */
package com.melnetor.selfie.makeup.res;

import android.content.Context;

import com.melnetor.template.Template;
import com.melnetor.util.CommonUtil;
import com.melnetor.util.LocalizedString;

import java.io.File;
import java.io.InputStream;

/**
 * A makeup template: a folder that the makeup engine reads, in the assets ("makeup_v2/<name>") or
 * on the device (a pack from the shop, "<filesDir>/makeup_v2/<name>"). Of its files the app reads
 * string.json, the name in several languages with the English one as "default", and the thumbnail
 * thumb.webp. Two templates are the same when they have the same folder.
 */
public class LocalTemplate extends Template {
    public static final String NAME_FILE = "string.json";

    protected String mName;
    protected String mENName;

    public LocalTemplate(Context context, String path) {
        super(context, path);
        // A null from readText leaves both names null, which the getters then cover.
        String names = readText(NAME_FILE);
        if (names != null) {
            LocalizedString text = new LocalizedString(names);
            mName = text.getString();
            mENName = text.getDefaultString();
        }
    }

    /**
     * Whether the folder is there to be used (a shop pack only once it has been downloaded).
     */
    public boolean isTemplateAvailable() {
        // The stream is closed straight away; only whether it opened matters.
        InputStream in = openStream(mRoot + File.separator + NAME_FILE);
        CommonUtil.closeSilently(in);
        return in != null;
    }

    /**
     * The name in the user's language.
     */
    public String getName() {
        return mName != null ? mName : getENName();
    }

    /**
     * The English name, the folder's name when string.json gives none.
     */
    public String getENName() {
        // Worked: with no default name or an empty one, a root of "makeup_v2/pink" gives "pink".
        return mENName != null && !mENName.isEmpty() ? mENName : new File(mRoot).getName();
    }

    public String getResPath() {
        return mRoot;
    }
}
