/*
 * Route table for the gallery module mapping image-browse and gallery keys to activity class
 * names; build returns null for keys not listed.
 */
package com.melnetor.router;

import com.melnetor.selfie.route.IProvider;

import java.util.HashMap;

public class SelfieAnnotationRoute$Builder$gallery implements IProvider {
    private HashMap mMap = new HashMap();

    public SelfieAnnotationRoute$Builder$gallery() {
    
        mMap.put("imagebrowse", "com.melnetor.gallery.imgbrowse.BrowseImgActivity");
        mMap.put("galleryold", "com.melnetor.gallery.GalleryActivity");
        // Shares the "gallery" key with the app provider but points to a different class.
        mMap.put("gallery", "com.melnetor.gallery.version2.GalleryActivityII");

    }

    @Override
    public String build(String str) {
        return mMap != null && !mMap.isEmpty() ? (String) mMap.get(str) : null;
    }
}
