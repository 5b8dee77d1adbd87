/*
 * Puts a ViewPager with id viewpager_content_feed inside a root layout and hands ContentFeedView
 * the activity and root. It then gives the feed three VideoData items and checks the pager. There
 * must be one page per item, the first shown, two pages kept off screen, and each page a
 * VideoFragment.
 */
package com.elvivia.tva.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.elvivia.tva.R;
import com.elvivia.tva.fragments.VideoFragment;
import com.elvivia.tva.vast.VideoData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * The video feed: one page a video in the host's pager, the first one shown.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentFeedViewTest {

    @Test
    public void showsOnePageAVideo() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        ViewPager pager = new ViewPager(activity);
        // The pager carries this id inside root; the feed is given root, not the pager.
        pager.setId(R.id.viewpager_content_feed);
        root.addView(pager);
        activity.setContentView(root);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 600);

        ContentFeedView feed = new ContentFeedView(activity, activity, root, params);
        feed.setVideoData(Arrays.asList(new VideoData(), new VideoData(), new VideoData()));
        // Runs the work the feed posted to the main looper before the pager is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        assertEquals(2, pager.getOffscreenPageLimit());
        pager.setCurrentItem(1);
        assertEquals(1, pager.getCurrentItem());
        // getItem(1) builds the page for the second video, which must be a VideoFragment.
        assertEquals(VideoFragment.class, ((android.support.v4.app.FragmentStatePagerAdapter) pager.getAdapter()).getItem(1).getClass());
    }
}
