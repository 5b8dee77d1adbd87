/*
 * Maps shop resource packages to their download folders and bundled asset paths, and decides
 * whether a package is bundled, downloaded or only staged. It also registers or removes filter
 * sets and download records. init must run before any path method, because every local path is
 * built from the static folder strings it fills; before that they are null, and concatenation
 * yields strings starting with "null". The asset-folder listings are cached lazily in four static
 * lists shared by both isResourceInAssert overloads. isResourceDownloaded and deleteResPackage
 * combine these checks with the filter registry, ResourceOrder and the file system.
 */
package com.cydelor.shop.extension.model;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.melnetor.base.ResourceInfo;
import com.melnetor.base.ResourceOrder;
import com.melnetor.filter.Filter;
import com.melnetor.filter.FilterCategory;
import com.melnetor.filter.FilterFactory;
import com.melnetor.util.CommonUtil;
import com.cydelor.assets.TemplateCollageCategory;
import com.cydelor.common.utils.FileUtils;
import com.cydelor.shop.R;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.cydelor.stamp.StampCategoryFactory;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public class ResourceUtil {
    /**
     * Root folder for stickers, which are not in a subfolder but get a "stamp_" prefix on the
     * name; like the other path fields it is non-final and set only by init.
     */
    public static String DOWNLOAD_FILE_PATH;
    public static String DOWNLOAD_FILE_PATH_ES_MAKEUPV2;
    public static String DOWNLOAD_FILE_PATH_ES_COLLAGEEX;//es 拼图
    public static String DOWNLOAD_FILE_PATH_FILTER;
    public static String DOWNLOAD_FILE_PATH_PARTICLE;
    public static String DOWNLOAD_FILE_PATH_FONT;
    public static String DOWNLOAD_FILE_PATH_GRAFFITI;
    /**
     * Suffix that turns a package's local folder into its staging folder, e.g.
     * "<filesDir>/filters/abc" becomes "<filesDir>/filters/abc_tempv0403".
     */
    public static final String TEMP = "_tempv0403";
    public static final String COLLAGEEX = "new_collage_list";

    /**
     * These names serve both as asset subfolder names and, except STAMPS and COLLAGE, as folder
     * names under the files directory; collage packages use COLLAGE in assets but COLLAGEEX
     * locally.
     */
    public static final String FILTER = "filters";
    public static final String MAKEUPV2 = "makeup_v2";
    public static final String STAMPS = "stamps";
    public static final String PARTICLE = "particle";
    public static final String GRAFFITI = "graffiti";
    public static final String COLLAGE = "collage";
    public static final String FONT = "font";

    /**
     * Every path ends with File.separator so callers can append a package name directly, e.g.
     * "<filesDir>/font/" + "abc".
     */
    public static void init(@NonNull Context context) {
        DOWNLOAD_FILE_PATH = context.getFilesDir().getAbsolutePath() + File.separator + ".CandySelfie"
                + File.separator;
        DOWNLOAD_FILE_PATH_ES_MAKEUPV2 = context.getFilesDir().getAbsolutePath() + File.separator + MAKEUPV2
                + File.separator;
        DOWNLOAD_FILE_PATH_ES_COLLAGEEX = context.getFilesDir().getAbsolutePath() + File.separator + COLLAGEEX
                + File.separator;
        DOWNLOAD_FILE_PATH_FILTER = context.getFilesDir().getAbsolutePath() + File.separator + FILTER
                + File.separator;
        DOWNLOAD_FILE_PATH_PARTICLE = context.getFilesDir().getAbsolutePath() + File.separator + PARTICLE
                + File.separator;
        DOWNLOAD_FILE_PATH_FONT = context.getFilesDir().getAbsolutePath() + File.separator + FONT
                + File.separator;
        DOWNLOAD_FILE_PATH_GRAFFITI = context.getFilesDir().getAbsolutePath() + File.separator + GRAFFITI
                + File.separator;
        // The fully qualified name calls the library class with the same simple name, passing the
        // same context.
        com.melnetor.util.ResourceUtil.init(context);
    }

    /**
     * An unknown category makes the base path empty, so the result is just "_tempv0403".
     */
    public static String getResourceTempLocalPath(ShopResourcePackageV2 shopResource) {
        return getResourceLocalPath(shopResource) + TEMP;
    }

    /**
     * Stickers share the root folder with a "stamp_" prefix, and collage packages are keyed by
     * title rather than event name. An unmatched category returns "", which callers such as
     * deleteResPackage test for before touching the disk.
     */
    public static String getResourceLocalPath(ShopResourcePackageV2 shopResource) {
        String resPath = "";
        switch (shopResource.getCategory()) {
            case ResourceInfo.SHOP_RESOURCE_CATE_STICKER:
                resPath = DOWNLOAD_FILE_PATH + "stamp_" + shopResource.getEventname();
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_FILTER:
                resPath = DOWNLOAD_FILE_PATH_FILTER + shopResource.getEventname();
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_MAKEUP:
                resPath = DOWNLOAD_FILE_PATH_ES_MAKEUPV2 + shopResource.getEventname();
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_PARTICLE:
                resPath = DOWNLOAD_FILE_PATH_PARTICLE + shopResource.getEventname();
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_COLLAGE_EX:
                resPath = DOWNLOAD_FILE_PATH_ES_COLLAGEEX + shopResource.getTitle();
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_FONT:
                resPath = DOWNLOAD_FILE_PATH_FONT + shopResource.getEventname();
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_GRAFFITI:
                resPath = DOWNLOAD_FILE_PATH_GRAFFITI + shopResource.getEventname();
                break;
        }
        return resPath;
    }

    /**
     * Same layout as the package overload, but every category, including collage, is keyed by
     * getResourceName.
     */
    public static String getResourceLocalPath(@NonNull ResourceInfo shopResource) {
        String resPath = "";
        switch (shopResource.getCategory()) {
            case ResourceInfo.SHOP_RESOURCE_CATE_STICKER:
                resPath = DOWNLOAD_FILE_PATH + "stamp_" + shopResource.getResourceName();
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_FILTER:
                resPath = DOWNLOAD_FILE_PATH_FILTER + shopResource.getResourceName();
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_MAKEUP:
                resPath = DOWNLOAD_FILE_PATH_ES_MAKEUPV2 + shopResource.getResourceName();
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_PARTICLE:
                resPath = DOWNLOAD_FILE_PATH_PARTICLE + shopResource.getResourceName();
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_COLLAGE_EX:
                resPath = DOWNLOAD_FILE_PATH_ES_COLLAGEEX + shopResource.getResourceName();
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_FONT:
                resPath = DOWNLOAD_FILE_PATH_FONT + shopResource.getResourceName();
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_GRAFFITI:
                resPath = DOWNLOAD_FILE_PATH_GRAFFITI + shopResource.getResourceName();
                break;
        }
        return resPath;
    }

    /**
     * Returns a path relative to the APK assets root, e.g. "filters/abc", not a file-system path;
     * an unmatched category gives "".
     */
    public static String getAssetsPath(@NonNull ShopResourcePackageV2 shopResource) {
        String resPath = "";
        switch (shopResource.getCategory()) {
            case ResourceInfo.SHOP_RESOURCE_CATE_STICKER:
                resPath = STAMPS + File.separator + shopResource.getEventname();
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_FILTER:
                resPath = FILTER + File.separator + shopResource.getEventname();
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_MAKEUP:
                resPath = MAKEUPV2 + File.separator + shopResource.getEventname();
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_PARTICLE:
                resPath = PARTICLE + File.separator + shopResource.getEventname();
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_COLLAGE_EX:
                resPath = COLLAGE + File.separator + shopResource.getTitle();
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_FONT:
                resPath = FONT + File.separator + shopResource.getEventname();
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_GRAFFITI:
                resPath = GRAFFITI + File.separator + shopResource.getEventname();
                break;
        }
        return resPath;
    }

    /**
     * Filter, sticker, makeup and collage use getResourceName, while particle, font and graffiti
     * use getEventname, so callers must fill the matching field for each category.
     */
    public static String getAssetsPath(@NonNull ResourceInfo shopResource) {
        String resPath = "";
        switch (shopResource.getCategory()) {
            case ResourceInfo.SHOP_RESOURCE_CATE_STICKER:
                resPath = STAMPS + File.separator + shopResource.getResourceName();
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_FILTER:
                resPath = FILTER + File.separator + shopResource.getResourceName();
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_MAKEUP:
                resPath = MAKEUPV2 + File.separator + shopResource.getResourceName();
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_PARTICLE:
                resPath = PARTICLE + File.separator + shopResource.getEventname();
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_COLLAGE_EX:
                resPath = COLLAGE + File.separator + shopResource.getResourceName();
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_FONT:
                resPath = FONT + File.separator + shopResource.getEventname();
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_GRAFFITI:
                resPath = GRAFFITI + File.separator + shopResource.getEventname();
                break;
        }
        return resPath;
    }

    /**
     * Listings of the asset subfolders, loaded on first query and never refreshed afterwards;
     * Arrays.asList gives fixed-size lists, so they are only read through contains.
     */
    private static List<String> mListMakeupv2Local = null;
    private static List<String> mListParticle2Local = null;
    private static List<String> mListFont2Local = null;
    private static List<String> mListGraffiti2Local = null;
    // 在本地显示下载后切换的资源
    public static boolean insertLocalResourcePackage(@NonNull Context context, @NonNull ShopResourcePackageV2 shopResourcePackage) {
        Closeable closable = null;
        boolean result = true;
        // Only the filter category is acted on; any other category returns true without changing
        // anything.
        switch (shopResourcePackage.getCategory()) {
            case ResourceInfo.SHOP_RESOURCE_CATE_FILTER:
                // FilterCategory reads its filters from the bundled asset path when the package
                // ships in the APK, otherwise from the downloaded folder.
                String filterTopath = isResourceInAssert(context, shopResourcePackage) ? getAssetsPath(shopResourcePackage) : getResourceLocalPath(shopResourcePackage);
                FilterCategory filterCategory = new FilterCategory(context, filterTopath);
                List<Filter> container = filterCategory.getFilters();
                if (null != container) {
                    // Makes sure a "Filters/" folder exists under the root before the filters are
                    // added; mkdir creates only the last level.
                    String filtersPath = DOWNLOAD_FILE_PATH + "Filters/";
                    File path = null;
                    try {
                        path = new File(filtersPath);
                        if (!path.exists()) {
                            path.mkdir();
                        }
                        List<Filter> localFilters = FilterFactory.getFilters();
                        // Inserting at index 0 puts the new filters ahead of the existing ones in
                        // the shared list.
                        localFilters.addAll(0, container);
                    } catch (NullPointerException e) {
                    } finally {
                        CommonUtil.closeSilently(closable);
                    }
                    // Guards against adding the category twice on repeated calls, relying on how
                    // FilterCategory defines equality.
                    if (!FilterFactory.getCategory().contains(filterCategory)) {
                        FilterFactory.getCategory().add(0, filterCategory);
                    }
                    // Persists the updated filter and category lists after both changes are made.
                    FilterFactory.save();
                    // False only when the category was read but held no filters; a null filter
                    // list leaves result true.
                    result = container.size() > 0;
                }
        }
        return result;
    }

    /**
     * 是否是内置assets中的资源
     */
    public static boolean isResourceInAssert(Context context, ShopResourcePackageV2 shopResource) {
        // For particle, font and graffiti, the event name is checked against the cached asset
        // listing. If listing throws IOException, control falls through to the final block, which
        // checks the makeup_v2 listing instead.
        if (shopResource.getCategory() == ResourceInfo.SHOP_RESOURCE_CATE_PARTICLE) {
            try {
                if (mListParticle2Local == null) {
                    mListParticle2Local = Arrays.asList(context.getAssets().list(PARTICLE));
                }
                return mListParticle2Local.contains(shopResource.getEventname());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (shopResource.getCategory() == ResourceInfo.SHOP_RESOURCE_CATE_FONT) {
            try {
                if (mListFont2Local == null) {
                    mListFont2Local = Arrays.asList(context.getAssets().list(FONT));
                }
                return mListFont2Local.contains(shopResource.getEventname());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (shopResource.getCategory() == ResourceInfo.SHOP_RESOURCE_CATE_GRAFFITI) {
            try {
                if (mListGraffiti2Local == null) {
                    mListGraffiti2Local = Arrays.asList(context.getAssets().list(GRAFFITI));
                }
                return mListGraffiti2Local.contains(shopResource.getEventname());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        boolean isInAssets;
        // Filters and stickers are checked by their factories. Every other category, including
        // unknown ones, is checked against the makeup_v2 asset listing, and a listing failure
        // counts as not bundled.
        if (shopResource.getCategory() == ResourceInfo.SHOP_RESOURCE_CATE_FILTER) {
            isInAssets = FilterFactory.constainsInAssets(shopResource.getEventname());
        } else if (shopResource.getCategory() == ResourceInfo.SHOP_RESOURCE_CATE_STICKER) {
            isInAssets = StampCategoryFactory.containsInAssets(shopResource.getEventname());
        } else {
            try {
                if (mListMakeupv2Local == null) {
                    mListMakeupv2Local = Arrays.asList(context.getAssets().list(MAKEUPV2));
                }
                isInAssets = mListMakeupv2Local.contains(shopResource.getEventname());
            } catch (IOException e) {
                e.printStackTrace();
                isInAssets = false;
            }
        }
        return isInAssets;
    }

    /**
     * Mirrors the package overload, but the filter, sticker and makeup lookups use
     * getResourceName, while particle, font and graffiti still use getEventname.
     */
    public static boolean isResourceInAssert(Context context, ResourceInfo shopResource) {
        if (shopResource.getCategory() == ResourceInfo.SHOP_RESOURCE_CATE_PARTICLE) {
            try {
                if (mListParticle2Local == null) {
                    mListParticle2Local = Arrays.asList(context.getAssets().list(PARTICLE));
                }
                return mListParticle2Local.contains(shopResource.getEventname());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (shopResource.getCategory() == ResourceInfo.SHOP_RESOURCE_CATE_FONT) {
            try {
                if (mListFont2Local == null) {
                    mListFont2Local = Arrays.asList(context.getAssets().list(FONT));
                }
                return mListFont2Local.contains(shopResource.getEventname());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (shopResource.getCategory() == ResourceInfo.SHOP_RESOURCE_CATE_GRAFFITI) {
            try {
                if (mListGraffiti2Local == null) {
                    mListGraffiti2Local = Arrays.asList(context.getAssets().list(GRAFFITI));
                }
                return mListGraffiti2Local.contains(shopResource.getEventname());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        boolean isInAssets;
        if (shopResource.getCategory() == ResourceInfo.SHOP_RESOURCE_CATE_FILTER) {
            isInAssets = FilterFactory.constainsInAssets(shopResource.getResourceName());
        } else if (shopResource.getCategory() == ResourceInfo.SHOP_RESOURCE_CATE_STICKER) {
            isInAssets = StampCategoryFactory.containsInAssets(shopResource.getResourceName());
        } else {
            try {
                if (mListMakeupv2Local == null) {
                    mListMakeupv2Local = Arrays.asList(context.getAssets().list(MAKEUPV2));
                }
                isInAssets = mListMakeupv2Local.contains(shopResource.getResourceName());
            } catch (IOException e) {
                e.printStackTrace();
                isInAssets = false;
            }
        }
        return isInAssets;
    }

    /**
     * Returns 2 when the staging folder holds the category's marker: config.json for most
     * categories, string.json for makeup, typeface.ttf for font, or just the folder itself for
     * collage. Otherwise, including for unmatched categories, it returns 0.
     */
    public static int isTempResourceDownloaded(ShopResourcePackageV2 shopResource) {
        boolean isExists = false;
        switch (shopResource.getCategory()) {
            case ResourceInfo.SHOP_RESOURCE_CATE_FILTER:
                isExists = FileUtils.isFileExist(getResourceTempLocalPath(shopResource) + File.separator + "config.json");
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_STICKER:
                isExists = FileUtils.isFileExist(getResourceTempLocalPath(shopResource) + File.separator + "config.json");
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_MAKEUP:
                isExists = FileUtils.isFileExist(getResourceTempLocalPath(shopResource) + File.separator + "string.json");
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_PARTICLE:
                isExists = FileUtils.isFileExist(getResourceTempLocalPath(shopResource) + File.separator + "config.json");
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_COLLAGE_EX:
                //ES的拼图直接看有木有对应的文件夹存在
                isExists = FileUtils.isFolderExist(getResourceTempLocalPath(shopResource));
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_FONT:
                isExists = FileUtils.isFileExist(getResourceTempLocalPath(shopResource) + File.separator + "typeface.ttf");
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_GRAFFITI:
                isExists = FileUtils.isFileExist(getResourceTempLocalPath(shopResource) + File.separator + "config.json");
                break;
        }
        return isExists ? 2 : 0;
    }

    /**
     * Returns 2 or 0 like isTempResourceDownloaded, switching on literal category codes. Most
     * branches check ResourceOrder's download list first and fall back to the file system; on a
     * disk hit they add the record, so the next call stops at the list check.
     */
    public static int isResourceDownloaded(Context context, ShopResourcePackageV2 shopResource) {
        boolean isExists = false;
        switch (shopResource.getCategory()) {
            case 4:
                boolean inAssert = isResourceInAssert(context, shopResource);
                // Bundled filters are described by their asset path, downloaded ones by their
                // local folder.
                String toPath = inAssert ? getAssetsPath(shopResource) : getResourceLocalPath(shopResource);
                FilterCategory filterCategory = new FilterCategory(context, toPath);
                // Present only if an equal FilterCategory is already registered with
                // FilterFactory.
                isExists = FilterFactory.getCategory().contains(filterCategory);
                if (!inAssert) {
                    // The folder check applies only to non-bundled filters, because bundled ones
                    // have no folder under the files directory.
                    isExists = isExists && FileUtils.isFolderExist(toPath);
                }
                break;
            case 7:
            case 14:
            case 17:
                isExists = ResourceOrder.containsInDownloadList(shopResource.getCategory(), shopResource.getEventname());
                if (!isExists) {
                    // Presence is decided by config.json inside the package folder.
                    isExists = FileUtils.isFileExist(getResourceLocalPath(shopResource) + File.separator + "config.json");
                    if (isExists) {
                        // The record key is shop type, category and event name, the same key
                        // deleteResPackage removes.
                        ResourceOrder.add(shopResource.getShoptype(), shopResource.getCategory(), shopResource.getEventname());
                    }
                }
                break;
            case 12:
                isExists = ResourceOrder.containsInDownloadList(shopResource.getCategory(), shopResource.getEventname());
                if (!isExists) {
                    // This code uses typeface.ttf as its marker instead of config.json.
                    isExists = FileUtils.isFileExist(getResourceLocalPath(shopResource) + File.separator + "typeface.ttf");
                    if (isExists) {
                        ResourceOrder.add(shopResource.getShoptype(), shopResource.getCategory(), shopResource.getEventname());
                    }
                }
                break;
            case 16:
                isExists = ResourceOrder.containsInDownloadList(shopResource.getCategory(), shopResource.getEventname());
                if (!isExists) {
                    File f = new File(getResourceLocalPath(shopResource));
                    String[] names = f.list();
                    // A folder counts as complete only with more than five entries, e.g. six files
                    // pass and five do not; list returns null when the folder is missing.
                    if (names != null && names.length > 5) {
                        isExists = true;
                    }
                    if (!isExists) {
                        // Event names listed in the makeup_order string array count as present
                        // even with no files on disk; the match ignores case.
                        String[] ids = context.getResources().getStringArray(R.array.makeup_order);
                        if (ids != null) {
                            for (String eventName : ids) {
                                if (eventName.equalsIgnoreCase(shopResource.getEventname())) {
                                    isExists = true;
                                    break;
                                }
                            }
                        }
                    }
                    if (isExists) {
                        ResourceOrder.add(shopResource.getShoptype(), shopResource.getCategory(), shopResource.getEventname());
                    }
                }
                break;
            case 9:
                // Keyed by title rather than event name, matching how collage paths are built, and
                // presence is decided by TemplateCollageCategory.
                isExists = ResourceOrder.containsInDownloadList(shopResource.getCategory(), shopResource.getTitle());
                if (!isExists) {
                    isExists = TemplateCollageCategory.isResourceExist(context, shopResource.getTitle());
                    if (isExists) {
                        ResourceOrder.add(shopResource.getShoptype(), shopResource.getCategory(), shopResource.getTitle());
                    }
                }
                break;
        }
        return isExists ? 2 : 0;
    }

    /**
     * Reverses a download: it unregisters the package and removes its files, switching on the same
     * literal codes as isResourceDownloaded.
     */
    public static void deleteResPackage(Context context, ShopResourcePackageV2 shopResource) {
        switch (shopResource.getCategory()) {
            case 4:
                boolean inAssert = isResourceInAssert(context, shopResource);
                String toPath = inAssert ? getAssetsPath(shopResource) : getResourceLocalPath(shopResource);
                FilterCategory filterCategory = new FilterCategory(context, toPath);
                // Rebuilding the category from the same path yields the filters to drop from the
                // full list, the favorites list and the category list before saving.
                List<Filter> container = filterCategory.getFilters();
                if (null != container) {
                    FilterFactory.getFilters().removeAll(container);
                    FilterFactory.getFavoriteFilters().removeAll(container);
                    FilterFactory.getCategory().remove(filterCategory);
                    FilterFactory.save();
                }
                // Bundled filter files live in the APK and are never deleted; only a downloaded
                // folder is removed.
                if (!inAssert) {
                    String pathTemp = getResourceLocalPath(shopResource);
                    if (!TextUtils.isEmpty(pathTemp)) {
                        FileUtils.deleteDir(pathTemp);
                    }
                }
                break;
            case 7:
            case 12:
            case 14:
            case 16:
            case 17:
                ResourceOrder.delete(shopResource.getShoptype(), shopResource.getCategory(), shopResource.getEventname());
                String path = getResourceLocalPath(shopResource);
                // The empty-path guard keeps deleteDir from being called with "" when
                // getResourceLocalPath has no branch for the category.
                if (!TextUtils.isEmpty(path)) {
                    FileUtils.deleteDir(path);
                }
                break;
            case 9:
                // Collage records and files are keyed by title, and their removal is left to
                // TemplateCollageCategory.
                ResourceOrder.delete(shopResource.getShoptype(), shopResource.getCategory(), shopResource.getTitle());
                TemplateCollageCategory.deleteResourceExist(context, shopResource.getTitle());
                break;
        }
    }

    /**
     * 把ResourceInfo转成ShopResourcePackageV2
     */
    public static ShopResourcePackageV2 translationTo(ResourceInfo info) {
        // Copies 15 fields one by one, reading title straight from the field. The resource name is
        // not copied, so path methods on the result fall back to event name or title.
        ShopResourcePackageV2 shopResourcePackage = new ShopResourcePackageV2();
        shopResourcePackage.setCategory(info.getCategory());
        shopResourcePackage.setId(info.getId());
        shopResourcePackage.setShopType(info.getShoptype());
        shopResourcePackage.setProductId(info.getProductId());
        shopResourcePackage.setEventName(info.getEventname());
        shopResourcePackage.setTitle(info.title);
        shopResourcePackage.setDescription(info.getDescription());
        shopResourcePackage.setShopTipType(info.getShopTipType());
        shopResourcePackage.setTipType(info.getTipType());
        shopResourcePackage.setIndexImgUrl(info.getIndexImgUrl());
        shopResourcePackage.setImgUrl(info.getImgurl());
        shopResourcePackage.setThumbUrl(info.getThumburl());
        shopResourcePackage.setPackageUrl(info.getPackageurl());
        shopResourcePackage.setDetailImgUrl(info.getDetailImgUrl());
        shopResourcePackage.setIsRecommend(info.getIsRecommended());
        return shopResourcePackage;
    }
}
