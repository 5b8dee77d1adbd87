/*
 * Starts a background download of a shop package: it picks a task class by category and runs it on
 * AsyncTask's shared thread pool, so several downloads can run at once rather than one after
 * another. downloadTempResourcePackage handles only the filter category and uses the task's
 * constructor that takes an extra true flag. For any category without a task, nothing is started
 * and the listener is not used.
 */
package com.cydelor.shop.extension.model;

import android.content.Context;

import com.melnetor.base.ResourceDownloadListener;
import com.melnetor.base.ResourceInfo;
import android.os.AsyncTask;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;

public class ShopResourceDownloader {
    public static void downloadResourcePackage(Context context, ResourceDownloadListener l, ShopResourcePackageV2 shopResourcePackage) {
        // Stays null for categories with no matching case, which the null check below turns into a
        // no-op.
        BaseDownloadResourceTask task = null;
        switch (shopResourcePackage.getCategory()) {
            case ResourceInfo.SHOP_RESOURCE_CATE_STICKER:
                task = new StickerDownloadResourceTask(context, l);
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_FILTER:
                task = new FilterDownloadResourceTask(context, l);
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_MAKEUP:
                task = new MakeupDownloadResourceTask(context, l);
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_PARTICLE:
                task = new ParticleDownloadResourceTask(context, l);
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_FONT:
                task = new FontDownloadResourceTask(context, l);
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_GRAFFITI:
                task = new GraffitiDownloadResourceTask(context, l);
                break;
            case ResourceInfo.SHOP_RESOURCE_CATE_COLLAGE_EX:
                task = new CollageExDownloadResourceTask(context, l);
                break;
        }
        if (null != task) {
            // THREAD_POOL_EXECUTOR runs tasks in parallel; plain execute would queue them on
            // AsyncTask's serial executor.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, shopResourcePackage);
        }
    }

    public static void downloadTempResourcePackage(Context context, ImplResourceDownloadListener l, ShopResourcePackageV2 shopResourcePackage) {
        BaseDownloadResourceTask task = null;
        switch (shopResourcePackage.getCategory()) {
            case ResourceInfo.SHOP_RESOURCE_CATE_FILTER:
                // Only this path passes the extra true argument, and it takes an
                // ImplResourceDownloadListener rather than the general listener type.
                task = new FilterDownloadResourceTask(true, context, l);
                break;
        }
        if (null != task) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, shopResourcePackage);
        }
    }

}
