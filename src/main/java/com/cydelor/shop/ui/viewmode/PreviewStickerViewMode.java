/*
 * Shows a package's preview pictures in a vertical list below the base preview screen. The static
 * helper is also called by the collage, filter and makeup previews, so a change to it changes all
 * four screens.
 */
package com.cydelor.shop.ui.viewmode;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.cydelor.shop.ui.adapter.ResourcePreviewRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Preview of a sticker package: its preview pictures in a list.
 */
public class PreviewStickerViewMode extends PreviewBaseViewMode {

    public PreviewStickerViewMode(Activity activity, ShopResourcePackageV2 initData) {
        super(activity, initData);
        addPreviewPictures(activity, mainLayout, initData);
    }

    /**
     * Fills the preview area with the package's pictures (detail picture, then its picture).
     */
    static void addPreviewPictures(Activity activity, ViewGroup mainLayout, ShopResourcePackageV2 pkg) {
        List<String> urls = new ArrayList<>();
        for (String url : new String[]{pkg.getDetailImgUrl(), pkg.getImgurl()}) {
            // Null or empty URLs are skipped, and a URL already taken is not added again. If both
            // URLs are the same, one picture shows; if neither is set, the list is empty.
            if (!TextUtils.isEmpty(url) && !urls.contains(url)) {
                urls.add(url);
            }
        }
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(new ResourcePreviewRecyclerAdapter(activity, urls));
        // The list fills the whole of mainLayout.
        mainLayout.addView(list, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
