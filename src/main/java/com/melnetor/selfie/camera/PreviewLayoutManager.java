/*
 * Exposes the AppConfig singleton through a public static field, set when the class first loads.
 */
package com.melnetor.selfie.camera;

import com.melnetor.selfie.AppConfig;

/**
 * Holds the app's settings for the screens laid out after the camera preview, such as the
 * watermark chosen for the picture.
 */
public class PreviewLayoutManager {
    public static AppConfig mAppConfig = AppConfig.getInstance();
}
