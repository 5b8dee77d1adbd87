/*
 * Runs a swipeable feed of video pages. The constructor finds the ViewPager inside the given view
 * and builds a fragment pager adapter from the activity's support fragment manager. setVideoData
 * then fills that adapter with one VideoFragment per item, attaches it and registers this object
 * as the page listener. On each page change the newly selected fragment is resumed and the
 * previously tracked one is paused, with currentPosition carrying the last selected index between
 * calls.
 */
package com.elvivia.tva.views;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.elvivia.tva.R;
import com.elvivia.tva.adapters.ContentFeedPagerAdapter;
import com.elvivia.tva.fragments.VideoFragment;
import com.elvivia.tva.utils.PreferenceManager;
import com.elvivia.tva.vast.VideoData;

import java.util.List;

public class ContentFeedView implements ViewPager.OnPageChangeListener {

    public static final String TAG = ContentFeedView.class.getSimpleName();

    private Context context;

    private ViewPager viewPagerContentFeed;
    private ContentFeedPagerAdapter contentFeedAdapter;

    private ViewGroup.LayoutParams mLayoutParams;

    // integer to maintain current position of viewpager
    private int currentPosition = 0;
    private PreferenceManager preferenceManager;

    /**
     * Class constructor
     * @param activity : application activity context
     * @param context : Video view context
     * @param view : ViewContainer view
     * @param mLayoutParams : View layout params
     */
    public ContentFeedView(AppCompatActivity activity, Context context, View view, ViewGroup.LayoutParams mLayoutParams) {

        // Any exception during setup is printed and swallowed, which can leave the pager or
        // adapter null; setVideoData does nothing while the pager is null.
        try {

            this.context = context;
            this.mLayoutParams = mLayoutParams;

            viewPagerContentFeed = (ViewPager) view.findViewById(R.id.viewpager_content_feed);

            if (viewPagerContentFeed != null) {

                viewPagerContentFeed.setClipToPadding(false);
                // With clip-to-padding off, pages can draw into the pager's padding, so
                // neighbouring pages show at the edges; the 20 is a pixel gap between pages.
                viewPagerContentFeed.setPageMargin(20);

                // Since AppCompatActivity is itself a FragmentActivity, any non-null activity
                // takes the first branch; a null activity reaches the log line and leaves the
                // adapter null.
                if (activity instanceof FragmentActivity)
                    contentFeedAdapter = new ContentFeedPagerAdapter(((FragmentActivity)activity).getSupportFragmentManager());
                else if (activity instanceof AppCompatActivity)
                    contentFeedAdapter = new ContentFeedPagerAdapter(activity.getSupportFragmentManager());
                else
                    Log.i(TAG, "Need FragmentActivity or AppCompatActivity Context");

            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }


    /**
     * The casts hold because setVideoData adds only VideoFragments. Moving from page 0 to page 1
     * resumes fragment 1, pauses fragment 0, then records 1.
     */
    @Override
    public void onPageSelected(int position) {

        ((VideoFragment)contentFeedAdapter.getItem(position)).onResumeFragment();

        ((VideoFragment)contentFeedAdapter.getItem(currentPosition)).onPauseFragment();

        // Keeps the index so the next selection knows which fragment to pause.
        currentPosition = position;

    }


    @Override
    public void onPageScrollStateChanged(int state) {
    }


    /**
     * Does nothing for a null or empty list. Fragments are added in list order and tagged
     * "fragment0", "fragment1", and so on, with the same counter passed into each fragment.
     */
    public void setVideoData(List<VideoData> videoDataList) {

        if (videoDataList != null && videoDataList.size() > 0 && viewPagerContentFeed != null) {

            int fragmentCounter = 0;

            for (VideoData currentVideoData : videoDataList) {
                contentFeedAdapter.addFragment(VideoFragment.newInstance(context, currentVideoData, fragmentCounter), String.valueOf("fragment" + fragmentCounter));
                fragmentCounter++;
            }

            // The adapter is attached only after all fragments are added, so the pager's first
            // layout already sees every page.
            viewPagerContentFeed.setAdapter(contentFeedAdapter);
            contentFeedAdapter.notifyDataSetChanged();

            viewPagerContentFeed.addOnPageChangeListener(ContentFeedView.this);

            viewPagerContentFeed.setCurrentItem(0);
            // Keeps up to two pages on each side of the current one alive; with ten videos and
            // page 5 shown, pages 3 to 7 stay created.
            viewPagerContentFeed.setOffscreenPageLimit(2);
        }

    }


}
