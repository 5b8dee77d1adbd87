package com.melnetor.homepage.topbanner.animation;

import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;

/**
 * Centre page at full size and opacity; neighbours shrink toward MIN_SCALE and fade toward
 * MIN_ALPHA; pages more than one width away are hidden.
 */
public class ViewPagerZoomOutPageTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.5f;

    @Override
    public void transformPage(View page, float position) {
        int pageWidth = page.getWidth();
        int pageHeight = page.getHeight();

        Log.e("TAG",page + " , " + position);
        if (position < -1) { // [-Infinity,-1)
            // This page is way off-screen to the left.
            page.setAlpha(0);

        } else if (position <= 1) { // [-1,1]
            // Modify the default slide transition to shrink the page as well
            float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
            // Scale floors at MIN_SCALE, so any |position| from 0.15 up gives 0.85, and position
            // 0.1 gives 0.9. The margins are the space the shrink frees on each side.
            float vertMargin = pageHeight * (1 - scaleFactor) / 2;
            float horzMargin = pageWidth * (1 - scaleFactor) / 2;
            // Pull the shrunk page back toward the centre to narrow the gap to its neighbour.
            if (position < 0) {
                page.setTranslationX(horzMargin - vertMargin / 2);
            } else {
                page.setTranslationX(-horzMargin + vertMargin / 2);
            }

            // Scale the page down (between MIN_SCALE and 1)
            page.setScaleX(scaleFactor);
            // Alpha follows scale linearly: 0.85 gives 0.5, 1 gives 1, and 0.9 gives about 0.67.
            page.setScaleY(scaleFactor);

            // Fade the page relative to its size.
            page.setAlpha(MIN_ALPHA + (scaleFactor - MIN_SCALE) /
                    (1 - MIN_SCALE) * (1 - MIN_ALPHA));

        } else { // (1,+Infinity]
            // This page is way off-screen to the right.
            page.setAlpha(0);
        }
    }

}
