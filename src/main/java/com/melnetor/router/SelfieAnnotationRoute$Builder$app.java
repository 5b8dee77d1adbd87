/*
 * Maps short route keys for the app module to fully qualified activity class names; the table is
 * filled once in the constructor and looked up through build.
 */
package com.melnetor.router;

import com.melnetor.selfie.route.IProvider;

import java.util.HashMap;

public class SelfieAnnotationRoute$Builder$app implements IProvider {
    /**
     * Raw HashMap from key to class-name string; build casts each value back to String.
     */
    private HashMap mMap = new HashMap();

    public SelfieAnnotationRoute$Builder$app() {
    
        mMap.put("makeup", "com.melnetor.selfie.makeup.MakeupActivity");
        mMap.put("editor", "com.melnetor.selfie.editor.advance.EditorActivity");
        mMap.put("webview", "com.melnetor.event.WebActivity");
        mMap.put("shop", "com.melnetor.shop.ShopActivity");
        mMap.put("web/share", "com.melnetor.share.WebShareActivity");
        mMap.put("bcthomepage", "com.melnetor.beautycontest.HomePageActivity");
        mMap.put("makePoint", "com.melnetor.point.ui.MakePointActivity");
        mMap.put("main", "com.melnetor.selfie.MainActivity");
        mMap.put("subsribeact", "com.melnetor.selfie.subscribe.SubscribeActivity");
        mMap.put("preedit", "com.melnetor.selfie.editor.PreEditorActivity");
        mMap.put("SettingWebActivity", "com.melnetor.selfie.setting.SettingWebActivity");
        mMap.put("personalworklist", "com.melnetor.beautycontest.PersonalWorkActivity");
        mMap.put("share", "com.melnetor.share.ShareActivity");
        mMap.put("camera", "com.melnetor.selfie.camera.CameraActivity");
        // The gallery provider maps the same "gallery" key to a different class, so the result
        // depends on which provider is asked.
        mMap.put("gallery", "com.melnetor.gallery.GalleryActivityExtend");

    }

    @Override
    public String build(String str) {
        // Unknown keys give null, so callers must handle a missing route.
        return mMap != null && !mMap.isEmpty() ? (String) mMap.get(str) : null;
    }
}
