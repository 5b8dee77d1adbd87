/*
 * Builds the collage package preview. The base view mode sets up the screen first, then the
 * sticker preview's shared helper adds a list of the package's preview pictures to mainLayout.
 */
package com.cydelor.shop.ui.viewmode;

import android.app.Activity;

import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;

/**
 * Preview of a collage template package: its preview pictures in a list.
 */
public class PreviewCollageExViewMode extends PreviewBaseViewMode {

    public PreviewCollageExViewMode(Activity activity, ShopResourcePackageV2 initData) {
        super(activity, initData);
        PreviewStickerViewMode.addPreviewPictures(activity, mainLayout, initData);
    }
}
