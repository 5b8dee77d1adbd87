/*
 * Replaces AssetManager's native listing so that a folder lists only its direct children. Each
 * entry from the stock Robolectric listing is cut at its first '/', and repeated names are
 * dropped; a null listing is passed through unchanged.
 */
package best.sweet.selfie.host;

import android.content.res.AssetManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager10;
import org.robolectric.shadows.ShadowArscAssetManager14;

import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Host fix, for every run (robolectric.properties): Robolectric's asset manager lists the files below a folder with their paths
 * ("Classic/typeface.ttf"); a device lists the folder's own entries ("Classic").
 */
@Implements(AssetManager.class)
public class ShadowAssetFolders extends ShadowArscAssetManager14 {
    @Implementation
    protected static String[] nativeList(long ptr, String path) throws IOException {
        String[] entries = ShadowArscAssetManager10.nativeList(ptr, path);
        if (entries == null) {
            return null;
        }
        // LinkedHashSet keeps first-seen order and one copy per name, so ["Classic/a.ttf",
        // "Classic/b.png", "x.json"] becomes ["Classic", "x.json"].
        Set<String> names = new LinkedHashSet<String>();
        for (String entry : entries) {
            names.add(entry.contains("/") ? entry.substring(0, entry.indexOf('/')) : entry);
        }
        return names.toArray(new String[0]);
    }
}
