/*
 * Shared request codes and intent-extra key strings for the edit, share and filter screens. A
 * launching screen and the screen it opens must use the same constant for an extra to be found, so
 * the string value matters, not the field name.
 */
package com.melnetor.gallery;

public class PreEditConstant {
    /**
     * SHARE and EDIT use different codes so a screen that starts both can tell their results
     * apart.
     */
    public static final int REQUEST_CODE_SHARE = 0;
    public static final int REQUEST_CODE_EDIT = 1;

    public final static int CALLER_PREDITOR_ACTIVITY = 2;

    public final static String INTENT_EXTRA_FILTER = "filter";
    public final static String INTENT_EXTRA_FILTER_DEGREE = "filterDegree";
    public final static String INTENT_EXTRA_FACERECT = "faceRect";
    public final static String INTENT_EXTRA_CAMID = "cameraId";
    public final static String INTENT_EXTRA_ASPECT = "aspect";
    public final static String INTENT_EXTRA_TOP_OFFSET = "height_top_offset";
    public final static String INTENT_EXTRA_START_MODE = "camera_start_from_what_intent";
    public final static String INTENT_EXTRA_SETTING_OPENEFFECT = "settingact_openeffect";
    public final static String INTENT_EXTRA_MIRROR = "mirror";
    public final static String INTENT_EXTRA_DEVROTATE = "deviceRotation";

    public final static String INTENT_EXTRA_VIGNETTE = "vignette";
    public final static String INTENT_EXTRA_BEAUTY = "beauty";
    public final static String INTENT_EXTRA_BRIGHTNESS = "brightness";
    public final static String INTENT_EXTRA_BLUR = "blur";
    public final static String INTENT_EXTRA_STRENGTH = "strength";
    public final static String INTENT_EXTRA_PARTICLES = "particles";
    /**
     * Set far from 0 and 1, so it cannot be mistaken for the share or edit result.
     */
    public final static int REQUEST_CODE_FILTER_MANAGE = 111;

}
