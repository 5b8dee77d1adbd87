/*
 * Route table for the editor module mapping crop keys to activity class names; build returns the
 * matching class name, or null when the key is absent.
 */
package com.melnetor.router;

import com.melnetor.selfie.route.IProvider;

import java.util.HashMap;

public class SelfieAnnotationRoute$Builder$editor implements IProvider {
    private HashMap mMap = new HashMap();

    public SelfieAnnotationRoute$Builder$editor() {
    
        mMap.put("image_fixed_crop", "com.cydelor.editor.crop.CropActivity");
        mMap.put("guideline_fixed_crop_blur", "com.cydelor.editor.fixedcrop.GuidelineFixedCropBlurActivity");
        mMap.put("guideline_fixed_crop", "com.cydelor.editor.fixedcrop.GuidelineFixedCropActivity");

    }

    @Override
    public String build(String str) {
        return mMap != null && !mMap.isEmpty() ? (String) mMap.get(str) : null;
    }
}
