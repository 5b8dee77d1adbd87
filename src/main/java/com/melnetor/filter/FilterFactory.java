/*
 * Keeps the app's filter state in static lists shared by every caller: the packs, all their
 * filters in pack order, and the favourites. init must run first. It rebuilds everything from the
 * assets, the downloaded folders, and the order and favourites that save stores in
 * SharedPreferences as JSON arrays of paths. The shader getters return a fresh Filter for each
 * pass, built from the GLSL sources held here.
 */
package com.melnetor.filter;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's filters: the packs (categories) under assets/filters plus downloaded packs, the flat
 * list of their filters, and the user's favourites, which are listed before the others wherever
 * an index into "all filters" is used. Also makes the built-in shaders the engine's passes run.
 */
public class FilterFactory {

    public static final String FILTER_ROOT = "filters";
    /** The filter that leaves the picture as it is. */
    public static final String ORIGINAL_FILTER_PATH = "filters/basic/Original";

    private static final String PREFS = "filter_factory";
    private static final String KEY_CATEGORIES = "categories";
    private static final String KEY_FAVORITES = "favorites";

    /** Share-to-unlock filters count as normal ones once the user has shared. */
    public static boolean shareUnlocked = false;

    /**
     * Null until init; save and constainsInAssets check it, while the shader getters pass it on as
     * it is.
     */
    private static Context sContext;
    /**
     * These lists are returned live by the getters, so edits a caller makes to them are what save
     * stores.
     */
    private static final List<FilterCategory> sCategories = new ArrayList<FilterCategory>();
    private static final List<Filter> sFilters = new ArrayList<Filter>();
    private static final List<Filter> sFavorites = new ArrayList<Filter>();

    /**
     * Passes positions through untouched and hands the texture coordinate on; every pass except
     * the transform one uses it.
     */
    static final String PASS_VERTEX =
            "attribute vec4 aPosition;" +
            "attribute vec2 aTextureCoord;" +
            "varying vec2 vTextureCoord;" +
            "void main() {" +
            "    gl_Position = aPosition;" +
            "    vTextureCoord = aTextureCoord;" +
            "}";
    static final String PASS_FRAGMENT =
            "precision mediump float;" +
            "varying vec2 vTextureCoord;" +
            "uniform sampler2D texture;" +
            "void main() {" +
            "    gl_FragColor = texture2D(texture, vTextureCoord);" +
            "}";
    /**
     * The position, as (x, y, 1), is multiplied as a row vector by matrix, which in GLSL applies
     * the transpose; only the first two results are kept, so there is no perspective divide.
     */
    private static final String TRANSFORM_VERTEX =
            "attribute vec4 aPosition;" +
            "attribute vec2 aTextureCoord;" +
            "uniform mat3 matrix;" +
            "varying vec2 vTextureCoord;" +
            "void main() {" +
            "    gl_Position = vec4((vec3(aPosition.xy, 1.0) * matrix).xy, 0.0, 1.0);" +
            "    vTextureCoord = aTextureCoord;" +
            "}";
    /**
     * bright 0.5 leaves the colour alone, and 0.7 adds 0.2 to each channel. blur 1 replaces the
     * texel with the mean of four diagonal neighbours 0.004 texture units away, while blur 0 keeps
     * it. vignette darkens from 0.3 to 0.75 units from the centre: at 0.5 with vignette 1,
     * smoothstep gives about 0.42, so the colour is scaled by about 0.58.
     */
    private static final String ADJUST_FRAGMENT =
            "precision mediump float;" +
            "varying vec2 vTextureCoord;" +
            "uniform sampler2D texture;" +
            "uniform float bright;" +
            "uniform float blur;" +
            "uniform float vignette;" +
            "void main() {" +
            "    vec4 color = texture2D(texture, vTextureCoord);" +
            "    float d = 0.004 * blur;" +
            "    vec4 around = texture2D(texture, vTextureCoord + vec2(d, d)) + texture2D(texture, vTextureCoord - vec2(d, d))" +
            "        + texture2D(texture, vTextureCoord + vec2(d, -d)) + texture2D(texture, vTextureCoord - vec2(d, -d));" +
            "    color = mix(color, around / 4.0, blur);" +
            "    color.rgb += bright - 0.5;" +
            "    color.rgb *= 1.0 - vignette * smoothstep(0.3, 0.75, distance(vTextureCoord, vec2(0.5)));" +
            "    gl_FragColor = color;" +
            "}";
    /**
     * Reads luma from the red channel of sTexY and the two chroma values from the red and alpha
     * channels of sTexVU, centres them by subtracting 0.5, and mixes them into RGB with alpha 1.
     */
    private static final String YUV_FRAGMENT =
            "precision mediump float;" +
            "varying vec2 vTextureCoord;" +
            "uniform sampler2D sTexY;" +
            "uniform sampler2D sTexVU;" +
            "void main() {" +
            "    float y = texture2D(sTexY, vTextureCoord).r;" +
            "    vec4 vu = texture2D(sTexVU, vTextureCoord);" +
            "    float v = vu.r - 0.5;" +
            "    float u = vu.a - 0.5;" +
            "    gl_FragColor = vec4(y + 1.402 * v, y - 0.344 * u - 0.714 * v, y + 1.772 * u, 1.0);" +
            "}";
    /**
     * Converts the texY/texVU frame the same way and blends it half and half with texture, keeping
     * texture's alpha.
     */
    private static final String OVERLAY_FRAGMENT =
            "precision mediump float;" +
            "varying vec2 vTextureCoord;" +
            "uniform sampler2D texture;" +
            "uniform sampler2D texY;" +
            "uniform sampler2D texVU;" +
            "void main() {" +
            "    float y = texture2D(texY, vTextureCoord).r;" +
            "    vec4 vu = texture2D(texVU, vTextureCoord);" +
            "    vec3 over = vec3(y + 1.402 * (vu.r - 0.5), y - 0.344 * (vu.a - 0.5) - 0.714 * (vu.r - 0.5), y + 1.772 * (vu.a - 0.5));" +
            "    vec4 color = texture2D(texture, vTextureCoord);" +
            "    gl_FragColor = vec4(mix(color.rgb, over, 0.5), color.a);" +
            "}";

    /**
     * Loads the packs: the saved order first, then asset packs not in it yet. Filters that were
     * favourites are found again by path.
     */
    public static synchronized void init(Context context) {
        sContext = context.getApplicationContext();
        // Clearing first lets init run again, rebuilding everything instead of appending.
        sCategories.clear();
        sFilters.clear();
        sFavorites.clear();
        SharedPreferences prefs = sContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        for (String path : readList(prefs, KEY_CATEGORIES)) {
            // Saved paths are kept only while they still exist. An absolute one must be a
            // directory; an asset one must name a pack in the assets by its last part, so
            // "filters/warm" checks "warm".
            if (path.startsWith("/") ? new File(path).isDirectory() : constainsInAssets(path.substring(path.lastIndexOf('/') + 1))) {
                sCategories.add(new FilterCategory(sContext, path));
            }
        }
        // Asset packs not in the saved order go after it; equality by path stops duplicates.
        for (String name : assetCategories()) {
            FilterCategory category = new FilterCategory(sContext, FILTER_ROOT + "/" + name);
            if (!sCategories.contains(category)) {
                sCategories.add(category);
            }
        }
        for (FilterCategory category : sCategories) {
            sFilters.addAll(category.getFilters());
        }
        // Favourites follow the saved order; a path matching no loaded filter is dropped and will
        // be gone after the next save.
        for (String path : readList(prefs, KEY_FAVORITES)) {
            for (Filter filter : sFilters) {
                if (filter.getPath().equals(path)) {
                    sFavorites.add(filter);
                    break;
                }
            }
        }
    }

    private static List<String> assetCategories() {
        return new ArrayList<String>(FilterCategory.assetFolders(sContext, FILTER_ROOT));
    }

    private static List<String> readList(SharedPreferences prefs, String key) {
        List<String> list = new ArrayList<String>();
        try {
            // A missing key reads as "[]", an empty list; a malformed array ends reading and keeps
            // what was read before.
            JSONArray array = new JSONArray(prefs.getString(key, "[]"));
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Keeps the order of the packs and the favourites for the next start.
     */
    public static synchronized void save() {
        // Before init there is nothing to save, so the stored lists stay untouched.
        if (sContext == null) {
            return;
        }
        JSONArray categories = new JSONArray();
        for (FilterCategory category : sCategories) {
            categories.put(category.getPath());
        }
        JSONArray favorites = new JSONArray();
        for (Filter filter : sFavorites) {
            favorites.put(filter.getPath());
        }
        // apply writes in the background; both keys go in one edit.
        sContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(KEY_CATEGORIES, categories.toString())
                .putString(KEY_FAVORITES, favorites.toString())
                .apply();
    }

    public static List<Filter> getFilters() {
        return sFilters;
    }

    public static List<Filter> getFavoriteFilters() {
        return sFavorites;
    }

    public static List<FilterCategory> getCategory() {
        return sCategories;
    }

    /**
     * Whether the assets hold a pack of this name.
     */
    public static boolean constainsInAssets(String name) {
        return sContext != null && assetCategories().contains(name);
    }

    /**
     * The filter's place among the favourites followed by all filters, -1 when it is in neither.
     */
    public static int getFilterIndex(Filter filter) {
        // Favourites come first. With three favourites, a non-favourite at index 5 of sFilters
        // gets 8, while a favourite at index 1 gets 1, even though it also sits in sFilters.
        int index = sFavorites.indexOf(filter);
        if (index >= 0) {
            return index;
        }
        index = sFilters.indexOf(filter);
        return index >= 0 ? sFavorites.size() + index : -1;
    }

    public static FilterCategory getCategoryByPath(String path) {
        for (FilterCategory category : sCategories) {
            if (category.getPath().equals(path)) {
                return category;
            }
        }
        return null;
    }

    /**
     * The path of the pack holding the filter, null for a filter of no pack.
     */
    public static String getCategoryPath(Filter filter) {
        for (FilterCategory category : sCategories) {
            // The packs' filters were loaded in init, so this reads their cached lists.
            if (category.getFilters().contains(filter)) {
                return category.getPath();
            }
        }
        return null;
    }

    public static boolean isOriginalFilter(Filter filter) {
        return filter != null && ORIGINAL_FILTER_PATH.equals(filter.getPath());
    }

    public static void openShareLock() {
        shareUnlocked = true;
    }

    public static Filter getEmptyFilter() {
        // Each getter builds a new Filter from the shared sources, so passes never share one.
        return new Filter(sContext, PASS_VERTEX, PASS_FRAGMENT);
    }

    public static Filter getTransformFilter() {
        return new Filter(sContext, TRANSFORM_VERTEX, PASS_FRAGMENT);
    }

    public static Filter getAdjustFilter() {
        return new Filter(sContext, PASS_VERTEX, ADJUST_FRAGMENT);
    }

    public static Filter getNV21Filter() {
        return new Filter(sContext, PASS_VERTEX, YUV_FRAGMENT);
    }

    public static Filter getOverlayFilter() {
        return new Filter(sContext, PASS_VERTEX, OVERLAY_FRAGMENT);
    }
}
