/*
 * Stand-in for the video-feed SDK (an outside SDK, not served as a jar): one page of the feed. It plays no
 * video: the page is a plain black panel, and resuming or pausing the page is only logged.
 */
package com.elvivia.tva.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.elvivia.tva.vast.VideoData;

public class VideoFragment extends Fragment {
    private static final String TAG = "VideoFragment";
    private VideoData mVideoData;
    private int mPosition;

    public static VideoFragment newInstance(Context context, VideoData videoData, int position) {
        VideoFragment fragment = new VideoFragment();
        fragment.mVideoData = videoData;
        fragment.mPosition = position;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout page = new FrameLayout(inflater.getContext());
        page.setBackgroundColor(Color.BLACK);
        return page;
    }

    public void onResumeFragment() {
        Log.d(TAG, "page " + mPosition + " plays");
    }

    public void onPauseFragment() {
        Log.d(TAG, "page " + mPosition + " pauses");
    }
}
