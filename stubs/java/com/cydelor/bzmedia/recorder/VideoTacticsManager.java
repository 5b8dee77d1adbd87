/*
 * Stand-in for the maker's native media library bzmedia (a native engine, not rebuilt): picks the size to record video at
 * on this screen: the screen's shape, at most 720 pixels wide, both sides multiples of 16 as
 * video encoders want them.
 */
package com.cydelor.bzmedia.recorder;

import com.cydelor.bzmedia.bean.VideoSize;

public class VideoTacticsManager {
    private static final int MAX_WIDTH = 720;

    private VideoTacticsManager() {
    }

    public static VideoSize getFitVideoSize(int screenWidth, int screenHeight) {
        int width = Math.min(screenWidth, MAX_WIDTH) / 16 * 16;
        int height = screenWidth > 0 ? Math.round(width * (float) screenHeight / screenWidth) / 16 * 16 : 0;
        return new VideoSize(width, height);
    }
}
