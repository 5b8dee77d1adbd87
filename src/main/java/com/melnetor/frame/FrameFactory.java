/*
 * Builds fresh Frame lists on every call from fixed name tables, with each name becoming the last
 * segment of a blur or colour path.
 */
package com.melnetor.frame;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The frames of the frame tool, in the order the frame lists show them.
 */
public class FrameFactory {
    /**
     * FrameView draws the same blur behind every one of these names.
     */
    private static final String[] BLUR = {"mohu", "wave", "fangge", "dot", "maoboli"};
    private static final String[] COLOR = {"white", "black", "blue", "green", "grey", "red", "yellow"};

    public static List<Frame> createBlurFrameList(Context context) {
        List<Frame> list = new ArrayList<Frame>();
        for (String name : BLUR) {
            list.add(new Frame(context, "frame/blur/" + name));
        }
        return list;
    }

    public static List<Frame> createColorFrameList(Context context) {
        List<Frame> list = new ArrayList<Frame>();
        for (String name : COLOR) {
            list.add(new Frame(context, "frame/color/" + name));
        }
        return list;
    }

    /** Crop, rotate, flip left-right, flip upside down. */
    public static List<Frame> createEditFrameList(Context context) {
        List<Frame> list = new ArrayList<Frame>();
        // All four come out alike, with path "frame/front" and fit_center. FrameView tells rotate
        // and the flips apart only by scale type, so as built each would be taken as a background.
        for (int i = 0; i < 4; i++) {
            list.add(new Frame(context, "frame/front"));
        }
        return list;
    }

    public static Frame createEmptyFrame(Context context) {
        return new Frame(context, null);
    }
}
