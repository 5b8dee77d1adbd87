/*
 * Works out where each shop resource lives, either bundled under an assets folder or downloaded
 * under the app's files directory, and reports or changes its install state. init must run first,
 * because every download path is built from the static directory strings it fills; until then
 * those strings are null and the joined paths begin with "null". In each switch, the resource
 * category selects the folder, and a marker file inside that folder decides whether the resource
 * counts as downloaded. Inserting or deleting a filter package also changes FilterFactory's shared
 * lists and saves them.
 */
package com.melnetor.util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.melnetor.base.ResourceInfo;
import com.melnetor.filter.Filter;
import com.melnetor.filter.FilterCategory;
import com.melnetor.filter.FilterFactory;
import com.cydelor.common.utils.FileUtils;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ResourceUtil {
    /**
     * Folder names used under assets and, for most kinds, as the download subfolder name; collage
     * downloads use COLLAGEEX, while their assets use COLLAGE.
     */
    public static final String FILTER = "filters";
    public static final String COLLAGE = "collage";
    public static final String COLLAGEEX = "new_collage_list";
    public static final String MAKEUPV2 = "makeup_v2";
    public static final String STAMPS = "stamps";
    public static final String FONT = "font";
    public static final String PARTICLE = "particle";
    public static final String GRAFFITI = "graffiti";


    //ES Resource download path    
    public static String DOWNLOAD_FILE_PATH;
    /**
     * Absolute download folders set by init, each ending in a separator, so the getters append the
     * resource name directly.
     */
    public static String DOWNLOAD_FILE_PATH_ES_MAKEUPV2;
    public static String DOWNLOAD_FILE_PATH_ES_COLLAGEEX;
    public static String DOWNLOAD_FILE_PATH_FILTER;
    public static String DOWNLOAD_FILE_PATH_PARTICLE;
    public static String DOWNLOAD_FILE_PATH_FONT;
    public static String DOWNLOAD_FILE_PATH_GRAFFITI;

    /**
     * Suffix for the in-progress copy. It is appended to the full path, so the temp copy is a
     * sibling entry rather than a subfolder: ".../filters/warm" becomes
     * ".../filters/warm_tempv0403".
     */
    public static final String TEMP = "_tempv0403";
    /**
     * Status values returned by the two download checks; those checks return only UNDOWNLOAD or
     * DOWNLOADED.
     */
    public static final int STATUS_UNDOWNLOAD = 0;
    public static final int STATUS_DOWNLOADING = 1;
    public static final int STATUS_DOWNLOADED = 2;
    private static List<String> mListMakeupv2Local = null;//本地资源列表
    /**
     * Asset folder listings for particle, font and graffiti; isResourceInAssert fills each one on
     * its first lookup and keeps it afterwards.
     */
    private static List<String> mListParticle2Local = null;
    private static List<String> mListFont2Local = null;
    private static List<String> mListGraffiti2Local = null;


    /**
     * All paths sit under the app-private files directory. Stickers share the base ".CandySelfie"
     * folder, while each other kind gets a folder named after its constant.
     */
    public static void init(@NonNull final Context appContext) {
        DOWNLOAD_FILE_PATH = appContext.getFilesDir().getAbsolutePath() + File.separator + ".CandySelfie" + File.separator;
        DOWNLOAD_FILE_PATH_ES_MAKEUPV2 = appContext.getFilesDir().getAbsolutePath() + File.separator + MAKEUPV2 + File.separator;
        DOWNLOAD_FILE_PATH_ES_COLLAGEEX = appContext.getFilesDir().getAbsolutePath() + File.separator + COLLAGEEX + File.separator;
        DOWNLOAD_FILE_PATH_FILTER = appContext.getFilesDir().getAbsolutePath() + File.separator + FILTER + File.separator;
        DOWNLOAD_FILE_PATH_PARTICLE = appContext.getFilesDir().getAbsolutePath() + File.separator + PARTICLE + File.separator;
        DOWNLOAD_FILE_PATH_FONT = appContext.getFilesDir().getAbsolutePath() + File.separator + FONT + File.separator;
        DOWNLOAD_FILE_PATH_GRAFFITI = appContext.getFilesDir().getAbsolutePath() + File.separator + GRAFFITI + File.separator;
    }


    /**
     * The temp path is the final local path plus TEMP, so an unmapped category, whose local path
     * is empty, yields just the suffix.
     */
    public static String getResourceTempLocalPath(ResourceInfo resInfo) {
        return getResourceLocalPath(resInfo) + TEMP;
    }

    /**
     * Builds the final download location from the category's folder and the resource name;
     * stickers instead get a "stamp_" prefix inside the shared base folder. Example: a filter
     * named "warm" resolves to the files directory plus "/filters/warm". Categories with no case
     * return the empty string.
     */
    public static String getResourceLocalPath(@NonNull ResourceInfo resInfo) {
        String strPath = "";
        switch (resInfo.getCategory()) {
            case ResourceInfo.SHOP_RESOURCE_CATE_COLLAGE_EX://拼图
                strPath = DOWNLOAD_FILE_PATH_ES_COLLAGEEX
                        + resInfo.getResourceName();
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_FILTER://滤镜
                strPath = DOWNLOAD_FILE_PATH_FILTER + resInfo.getResourceName();
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_MAKEUP://新化妆资源

                strPath = DOWNLOAD_FILE_PATH_ES_MAKEUPV2 + resInfo.getResourceName();
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_STICKER:

                strPath = DOWNLOAD_FILE_PATH + "stamp_"
                        + resInfo.getResourceName();
                break;

            case ResourceInfo.SHOP_RESOURCE_CATE_FONT:

                strPath = DOWNLOAD_FILE_PATH_FONT + resInfo.getResourceName();
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_GRAFFITI:

                strPath = DOWNLOAD_FILE_PATH_GRAFFITI + resInfo.getResourceName();
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_PARTICLE:

                strPath = DOWNLOAD_FILE_PATH_PARTICLE + resInfo.getResourceName();
                break;

        }
        return strPath;
    }

    /**
     * Builds a path relative to the assets root. Collage, filter, makeup and sticker entries are
     * found by resource name, while font, graffiti and particle entries use the event name,
     * matching how isResourceInAssert looks them up.
     */
    public static String getAssetsPath(@NonNull ResourceInfo resInfo) {
        String strPath = "";
        switch (resInfo.getCategory()) {
            case ResourceInfo.SHOP_RESOURCE_CATE_COLLAGE_EX:
                strPath = COLLAGE + File.separator + resInfo.getResourceName();
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_FILTER:
                strPath = FILTER + File.separator
                        + resInfo.getResourceName();
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_MAKEUP:
                strPath = MAKEUPV2 + File.separator + resInfo.getResourceName();
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_STICKER:
                strPath = STAMPS + File.separator + resInfo.getResourceName();
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_FONT:
                strPath = FONT + File.separator + resInfo.getEventname();
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_GRAFFITI:
                strPath = GRAFFITI + File.separator + resInfo.getEventname();
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_PARTICLE:
                strPath = PARTICLE + File.separator + resInfo.getEventname();
                break;


        }
        return strPath;
    }

    /**
     * 将滤镜资源包加入滤镜列表
     */
    public static boolean insertLocalResourcePackage(@NonNull final Context appContext, @NonNull ResourceInfo resInfo) {
        // Only filter packages are acted on; every other category returns true without doing
        // anything.
        boolean success = true;
        switch (resInfo.getCategory()) {
            case ResourceInfo.SHOP_RESOURCE_CATE_FILTER:
                FilterCategory category;
                ArrayList<Filter> filters;
                // Bundled and downloaded filters go through the same steps and differ only in
                // where the FilterCategory reads its package from.
                if (isResourceInAssert(appContext, resInfo)) {//内置滤镜
                    category = new FilterCategory(appContext, getAssetsPath(resInfo));

                    // The category is prepended only when contains does not already find it; the
                    // filters below are added without such a check.
                    if (!FilterFactory.getCategory().contains(category)) {
                        FilterFactory.getCategory().add(0, category);
                    }

                    filters = category.getFilters();
                    if (filters != null) {
                        // Makes sure a "Filters" folder exists under the base download folder;
                        // mkdir creates only that last level, so the base folder must already
                        // exist.
                        String path = DOWNLOAD_FILE_PATH + "Filters/";
                        try {
                            File filtersDir = new File(path);
                            if (!filtersDir.exists()) {
                                filtersDir.mkdir();
                            }

                            // addAll at index 0 puts the package's filters ahead of the existing
                            // ones and keeps their own order.
                            FilterFactory.getFilters().addAll(0, filters);
                        } catch (NullPointerException e) {

                        } finally {
                            CommonUtil.closeSilently((Closeable) null);
                        }
                    }
                } else {//下载资源
                    // Downloaded packages are read from the local path built by
                    // getResourceLocalPath.
                    category = new FilterCategory(appContext, getResourceLocalPath(resInfo));
                    if (!FilterFactory.getCategory().contains(category)) {
                        FilterFactory.getCategory().add(0, category);
                    }
                    filters = category.getFilters();
                    if (filters != null) {
                        String path = DOWNLOAD_FILE_PATH + "Filters/";
                        try {
                            File filtersDir = new File(path);
                            if (!filtersDir.exists()) {
                                filtersDir.mkdir();
                            }

                            FilterFactory.getFilters().addAll(0, filters);
                        } catch (NullPointerException e) {

                        } finally {
                            CommonUtil.closeSilently((Closeable) null);
                        }
                    }
                }

                // FilterFactory is saved only when a filter list was read, and success is then
                // false for an empty package. When getFilters returns null, nothing is saved and
                // the method still reports true.
                if (filters != null) {
                    FilterFactory.save();
                    success = filters.size() > 0;
                }

                break;

        }
        return success;
    }

    //判断资源是否在安装包里面
    public static boolean isResourceInAssert(Context context, ResourceInfo resInfo) {

        // The particle, font and graffiti checks list the matching assets folder once, then test
        // the event name against the cached list. If listing throws IOException, the cache stays
        // null, the error is printed and control reaches the final false; the next call tries the
        // listing again.
        if (resInfo.getCategory() == ResourceInfo.SHOP_RESOURCE_CATE_PARTICLE) {//粒子分类
            try {
                if (mListParticle2Local == null) {
                    mListParticle2Local = Arrays.asList(context.getAssets().list(
                            PARTICLE));
                }
                return mListParticle2Local.contains(resInfo.getEventname());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


        if (resInfo.getCategory() == ResourceInfo.SHOP_RESOURCE_CATE_FONT) {//在assets\\font文件夹里面寻找是否有,返回true或false
            try {
                if (mListFont2Local == null) {
                    mListFont2Local = Arrays.asList(context.getAssets().list(
                            FONT));
                }
                return mListFont2Local.contains(resInfo.getEventname());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


        if (resInfo.getCategory() == ResourceInfo.SHOP_RESOURCE_CATE_GRAFFITI) {//在assets\\graffiti文件夹里面寻找是否有,返回true或false
            try {
                if (mListGraffiti2Local == null) {
                    mListGraffiti2Local = Arrays.asList(context.getAssets().list(
                            GRAFFITI));
                }
                return mListGraffiti2Local.contains(resInfo.getEventname());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


        // Filter packages are checked by resource name through FilterFactory rather than by an
        // assets listing; any other category is reported as not bundled.
        if (resInfo.getCategory() == ResourceInfo.SHOP_RESOURCE_CATE_FILTER) {//滤镜分类
            return FilterFactory.constainsInAssets(resInfo.getResourceName());
        }
        return false;
    }


    /**
     * Checks the temp copy for the marker file each kind should contain: string.json for makeup,
     * typeface.ttf for fonts, and config.json for filters, stickers, graffiti and particles.
     * Collage packages count as soon as the temp folder exists. Unmapped categories report
     * STATUS_UNDOWNLOAD.
     */
    public static int isTempResourceDownloaded(ResourceInfo resInfo) {

        boolean downloaded = false;

        switch (resInfo.getCategory()) {

            case ResourceInfo.SHOP_RESOURCE_CATE_MAKEUP:

                downloaded = FileUtils.isFileExist(getResourceTempLocalPath(resInfo)
                        + File.separator + "string.json");
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_COLLAGE_EX:
                downloaded = FileUtils.isFolderExist(getResourceTempLocalPath(resInfo));
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_FILTER:
                downloaded = FileUtils.isFileExist(getResourceTempLocalPath(resInfo) + File.separator + "config.json");
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_STICKER:

                downloaded = FileUtils.isFileExist(getResourceTempLocalPath(resInfo) + File.separator + "config.json");
                break;

            case ResourceInfo.SHOP_RESOURCE_CATE_FONT:

                downloaded = FileUtils.isFileExist(getResourceTempLocalPath(resInfo) + File.separator + "typeface.ttf");
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_GRAFFITI:

                downloaded = FileUtils.isFileExist(getResourceTempLocalPath(resInfo) + File.separator + "config.json");
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_PARTICLE:

                downloaded = FileUtils.isFileExist(getResourceTempLocalPath(resInfo) + File.separator + "config.json");
                break;

        }

        return downloaded ? STATUS_DOWNLOADED : STATUS_UNDOWNLOAD;
    }

    /**
     * Applies the same marker-file test to the final path, but makeup and collage packages have no
     * case here and so always report STATUS_UNDOWNLOAD.
     */
    public static int isResourceDownloaded(Context context, ResourceInfo resInfo) {

        boolean downloaded = false;

        switch (resInfo.getCategory()) {
            case ResourceInfo.SHOP_RESOURCE_CATE_FILTER:

                boolean inAssert = isResourceInAssert(context, resInfo);
                FilterCategory category;
                if (inAssert) {//内置资源
                    category = new FilterCategory(context, getAssetsPath(resInfo));
                } else {//下载资源
                    category = new FilterCategory(context, getResourceLocalPath(resInfo));
                }
                boolean contains = FilterFactory.getCategory().contains(category);
                if (!inAssert) {//资源不在assets中
                    if (contains) {//滤镜列表中包含该滤镜包
                        String folder = getResourceLocalPath(resInfo);
                        if (FileUtils.isFolderExist(folder)) {//路径存在
                        }
                    }
                }
                // For filters, the result depends only on whether config.json exists under the
                // download path.
                downloaded = FileUtils.isFileExist(getResourceLocalPath(resInfo) + File.separator + "config.json");
                break;

            case ResourceInfo.SHOP_RESOURCE_CATE_STICKER:

                downloaded = FileUtils.isFileExist(getResourceLocalPath(resInfo) + File.separator + "config.json");
                break;


            case ResourceInfo.SHOP_RESOURCE_CATE_FONT:

                downloaded = FileUtils.isFileExist(getResourceLocalPath(resInfo) + File.separator + "typeface.ttf");
                break;


            case ResourceInfo.SHOP_RESOURCE_CATE_GRAFFITI:

                downloaded = FileUtils.isFileExist(getResourceLocalPath(resInfo) + File.separator + "config.json");
                break;


            case ResourceInfo.SHOP_RESOURCE_CATE_PARTICLE:

                downloaded = FileUtils.isFileExist(getResourceLocalPath(resInfo) + File.separator + "config.json");
                break;

        }

        return downloaded ? STATUS_DOWNLOADED : STATUS_UNDOWNLOAD;
    }

    /**
     * Removes a package. For filters it drops the package's filters from the main and favorite
     * lists and its category from FilterFactory, saves, and then deletes the downloaded folder;
     * bundled filters keep their assets, which cannot be deleted. The other listed kinds only
     * delete their local folder, and collage packages are not handled.
     */
    public static void deleteResPackage(Context context, ResourceInfo resInfo) {
        switch (resInfo.getCategory()) {
            case ResourceInfo.SHOP_RESOURCE_CATE_FILTER://滤镜包
                boolean inAssets = isResourceInAssert(context, resInfo);//如果在assets中那就assets读取, 否则读取外面的
                FilterCategory category;
                String strCfgFile = "";
                if (inAssets) {//内置资源

                    strCfgFile = getAssetsPath(resInfo);

                } else {//下载资源

                    strCfgFile = getResourceLocalPath(resInfo);
                }
                // The category is rebuilt from the same assets or download path that
                // insertLocalResourcePackage reads, and the removals below compare against that
                // category and its filters.
                category = new FilterCategory(context, strCfgFile);
                ArrayList<Filter> filters = category.getFilters();//获取了list列表信息
                if (filters != null) {
                    FilterFactory.getFilters().removeAll(filters);
                    FilterFactory.getFavoriteFilters().removeAll(filters);
                    FilterFactory.getCategory().remove(category);
                    FilterFactory.save();
                }
                if (inAssets) {//内置不处理
                } else {//下载资源,根据路径删掉对应资源
                    String strPath = getResourceLocalPath(resInfo);
                    // Skips deletion when no path was resolved, so an empty path never reaches
                    // deleteDir.
                    if (!TextUtils.isEmpty(strPath)) {
                        FileUtils.deleteDir(strPath);
                    }
                }

                break;


            case ResourceInfo.SHOP_RESOURCE_CATE_MAKEUP:
            case ResourceInfo.SHOP_RESOURCE_CATE_STICKER:
            case ResourceInfo.SHOP_RESOURCE_CATE_FONT:
            case ResourceInfo.SHOP_RESOURCE_CATE_GRAFFITI:
            case ResourceInfo.SHOP_RESOURCE_CATE_PARTICLE:

                String strPath = getResourceLocalPath(resInfo);
                if (!TextUtils.isEmpty(strPath)) {
                    FileUtils.deleteDir(strPath);
                }

                break;

        }
    }

}
