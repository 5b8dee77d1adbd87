/*
 * Describes one transform element by a type code, its text and a map of string parameters, and
 * builds a TransformDisplay from them. createDisplay picks the builder by type: hour-minute text
 * becomes one bitmap joined from per-character images, week and month text become a text display
 * on a rounded colored background, and any other type gives null. Parameter values are image
 * paths, color strings, or integers in dp that are turned into pixels while the display is built.
 * setRootPath must come before createDisplay, because image paths are joined to the root when they
 * are loaded.
 */
package com.cydelor.common.ui.bean;

import android.content.Context;
import android.graphics.Bitmap;

import com.cydelor.common.ui.editor.BackGroundTextDisplay;
import com.cydelor.common.ui.editor.BackGroundWithColorTextDisplay;
import com.cydelor.common.ui.editor.BitmapDisplay;
import com.cydelor.common.ui.editor.TransformDisplay;
import com.cydelor.common.ui.utils.BitmapUtils;
import com.cydelor.common.ui.utils.ResProvider;
import com.cydelor.common.utils.UIUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CtrlTransBean {

    private static final String TAG = "CtrlTransBean";

    public static final int TYPE_TIME_HOUR_MINUTES = 0;
    public static final int TYPE_TIME_WEEK = 1;
    public static final int TYPE_TIME_MONTH = 2;
    public static final int TYPE_TIME_YEAR = 3;

    /**
     * -1 means unset, and createDisplay returns null while it is -1.
     */
    private int type = -1;
    private String text;
    private boolean localRes;

    /**
     * Keys are the Params constants or, for hour-minute text, single characters and the am/pm
     * suffix; values are strings that are parsed on every read.
     */
    private Map<String, String> paramMap;
    private boolean gradient;
    private static final int DEFAULT_BG_PADDING = 5;
    private static final int DEFAULT_STEP = 5;
    private static final int DEFAULT_TARGET_SIZE = 175;
    private String mRootPath;


    private static class Params {

        public static final String BACKGROUND = "bg";

        public static final String BACKGROUND_COLOR = "bgColor";

        public static final String BG_PADDING = "bgPadding";

        public static final String STEP_SPACE = "stepSpace";
        public static final String TARGET_SIZE = "targetSize";

        public static final String START_COLOR = "startColor";

        public static final String END_COLOR = "endColor";

        public static final String GRADIENT = "gradient";

    }

    public void setRootPath(String rootPath) {
        mRootPath = rootPath;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isLocalRes() {
        return localRes;
    }

    public void setLocalRes(boolean localRes) {
        this.localRes = localRes;
    }

    /**
     * A missing key hands null to parseInt, which throws, so an absent or non-numeric value falls
     * back to 5, the same as a null map.
     */
    public int getBgPadding() {
        try {
            if (paramMap != null) {
                return Integer.parseInt(paramMap.get(Params.BG_PADDING));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return DEFAULT_BG_PADDING;
    }

    public int getStep() {
        try {
            if (paramMap != null) {
                return Integer.parseInt(paramMap.get(Params.STEP_SPACE));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return DEFAULT_STEP;
    }


    /**
     * createHourMinutes only scales when the key is present, so the default of 175 is used there
     * only when the value is not an integer.
     */
    public int getTargetSize() {
        try {
            if (paramMap != null) {
                return Integer.parseInt(paramMap.get(Params.TARGET_SIZE));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return DEFAULT_TARGET_SIZE;
    }


    public TransformDisplay createDisplay(Context context) {
        if (type == -1 || context == null) {
            return null;
        }
        TransformDisplay display = null;
        switch (type) {
            case TYPE_TIME_HOUR_MINUTES:
                display = createHourMinutes(context);
                break;
            // Week and month are built the same way; the year type falls to default and gives
            // null.
            case TYPE_TIME_WEEK: {
                display = createTextBitmapWithColor(context);
            }
            break;
            case TYPE_TIME_MONTH: {
                display = createTextBitmapWithColor(context);
            }
            break;
            default:
                break;
        }
        return display;
    }

    private TransformDisplay createTextBitmapWithColor(Context context) {
        String bgColor = paramMap != null ? paramMap.get(Params.BACKGROUND_COLOR) : null;
        // The background padding value is passed as the corner radius, in dp.
        BackGroundWithColorTextDisplay textDisplay = new BackGroundWithColorTextDisplay(context, text, bgColor, getBgPadding());
        textDisplay.setGradient(gradient);
        if (paramMap != null) {
            String start = paramMap.get(Params.START_COLOR);
            String end = paramMap.get(Params.END_COLOR);
            textDisplay.setGradientColor(start, end);
        }
        return textDisplay;
    }

    private TransformDisplay createTextBitmap(Context context) {
        Bitmap bitmap = paramMap != null ? getBitMap(context, Params.BACKGROUND) : null;
        BackGroundTextDisplay textDisplay = new BackGroundTextDisplay(context, text, bitmap);
        textDisplay.setGradient(gradient);
        if (paramMap != null) {
            String start = paramMap.get(Params.START_COLOR);
            String end = paramMap.get(Params.END_COLOR);
            textDisplay.setGradientColor(start, end);
        }
        return textDisplay;
    }

    /**
     * Each character of the text, plus an am or pm suffix, is used as a parameter key whose value
     * is an image path, and the images are joined left to right with step spacing; "9:05pm" looks
     * up "9", ":", "0", "5" and "pm".
     */
    private TransformDisplay createHourMinutes(Context context) {
        Bitmap bitmap;
        if (text == null || "".equals(text)) {
            bitmap = null;
        } else {
            String suffix = "";
            String temp = text;
            if (text.contains("am")) {
                suffix = "am";
                // replaceAll removes every occurrence; am is tested first, so text holding both
                // keeps "p" and "m" as single-character keys.
                temp = text.replaceAll(suffix, "");
            } else if (text.contains("pm")) {
                suffix = "pm";
                temp = text.replaceAll(suffix, "");
            }
            List<String> params = new ArrayList<>();
            for (int i = 0; i < temp.length(); i++) {
                String p1 = String.valueOf(temp.charAt(i));
                params.add(p1);
            }

            if (!"".equals(suffix)) {
                params.add(suffix);
            }
            Bitmap merge = null;
            for (int i = 0; i < params.size(); i++) {
                Bitmap bitmap1 = getBitMap(context, params.get(i));
                // Images that fail to load or are one pixel wide are left out, like the 1x1
                // fallback below.
                if (bitmap1 == null || bitmap1.getWidth() == 1) {
                    continue;
                }
                if (merge == null) {
                    // The first image is copied into a mutable ARGB_8888 bitmap and the loaded one
                    // is recycled, so merge does not hold the loader's bitmap.
                    merge = bitmap1.copy(Bitmap.Config.ARGB_8888, true);
                    if (bitmap1 != null && !bitmap1.isRecycled()) {
                        bitmap1.recycle();
                    }
                } else {
                    // The step in dp becomes the pixel gap between images; the merged result is
                    // copied and that intermediate is recycled.
                    Bitmap target = BitmapUtils.mergeBitmap_LR(merge, bitmap1, true,
                            false, UIUtils.dp2px(context, getStep()));
                    merge = target.copy(Bitmap.Config.ARGB_8888, true);
                    if (target != null && !target.isRecycled()) {
                        target.recycle();
                    }
                }
            }
            bitmap = merge;
        }
        if (bitmap == null) {
            // With no usable image a 1x1 bitmap is used, so the background merge and scaling below
            // still have a bitmap to work on.
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }
        bitmap = setBackGround(context, bitmap);
        if (paramMap != null && paramMap.get(Params.TARGET_SIZE) != null) {
            int width = UIUtils.dp2px(context, getTargetSize());
            // Height keeps the aspect ratio with integer division: a 200x100 image scaled to a
            // width of 350 px gives 100*350/200 = 175 px.
            int height = bitmap.getHeight() * width / bitmap.getWidth();
            Bitmap temp = Bitmap.createScaledBitmap(bitmap, width, height, false);
            bitmap = temp.copy(Bitmap.Config.ARGB_8888, true);
            BitmapUtils.recycle(temp);
        }
        return new BitmapDisplay(context, bitmap);
    }

    /**
     * Merges the image from the bg key with the target, with the padding in pixels; with no map or
     * no loadable background the target comes back unchanged.
     */
    private Bitmap setBackGround(Context context, Bitmap targetBitmap) {
        if (paramMap != null) {
            Bitmap srcBitmap = getBitMap(context, Params.BACKGROUND);
            if (srcBitmap != null) {
                return BitmapUtils.mergeBitmap(srcBitmap, targetBitmap,
                        UIUtils.dp2px(context, getBgPadding()));
            }
        }
        return targetBitmap;
    }

    private Bitmap getBitMap(Context context, String key) {
        return paramMap != null ? getBitMapByPath(context, paramMap.get(key)) : null;
    }

    /**
     * Joins a relative path to the root with one separator: root "/res" or "/res/" with "a.png"
     * both give "/res/a.png". With no root, or a null source, the source is used as it is.
     */
    private Bitmap getBitMapByPath(Context context, String src) {
        String path = src;
        if (mRootPath != null && src != null) {
            if (mRootPath.endsWith(File.separator)) {
                path = mRootPath + src;
            } else {
                path = mRootPath + File.separator + src;
            }
        }
        return ResProvider.getBitmapByPath(context, path);
    }

}
