/*
 * Inflates the item layout into this FrameLayout and keeps its five parts. The adapter sets each
 * part on every bind. The cover, the download mark and the progress bar take View visibility
 * constants such as VISIBLE and GONE.
 */
package com.melnetor.selfie.makeup.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melnetor.selfie.R;

/**
 * An entry of the makeup template strip (or its store entry): thumbnail and name, a cover when it
 * is the selected template, a download mark for a shop template and the download's progress.
 */
public class MakeListItemView extends FrameLayout {
    private final ImageView mThumb;
    private final TextView mName;
    private final View mSelCover;
    private final View mDownIcon;
    private final ProgressBar mProgress;

    public MakeListItemView(Context context) {
        // Items created in code go through the two-argument constructor with no attributes.
        this(context, null);
    }

    public MakeListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With attachToRoot true, the layout's views become children of this view, so the lookups
        // below find them.
        LayoutInflater.from(context).inflate(R.layout.makeup_list_item, this, true);
        mThumb = (ImageView) findViewById(R.id.makeup_item_thumb);
        mName = (TextView) findViewById(R.id.makeup_item_name);
        mSelCover = findViewById(R.id.makeup_item_sel_cover);
        mDownIcon = findViewById(R.id.makeup_item_down_icon);
        mProgress = (ProgressBar) findViewById(R.id.makeup_item_progress);
    }

    public void setMakeupThumb(int resId) {
        mThumb.setImageResource(resId);
    }

    public void setMakeupThumb(Bitmap bitmap) {
        mThumb.setImageBitmap(bitmap);
    }

    /**
     * The thumbnail's view, for a thumbnail loaded from the network.
     */
    public ImageView getThumbView() {
        // Exposed so Glide can load into this view or clear it.
        return mThumb;
    }

    public void setMakeUpName(String name) {
        mName.setText(name);
    }

    public void setSelCoverVisible(int visibility) {
        mSelCover.setVisibility(visibility);
    }

    public void hideSelCover() {
        // GONE rather than INVISIBLE, so the hidden cover takes no space.
        setSelCoverVisible(View.GONE);
    }

    public void setDownIconVisible(int visibility) {
        mDownIcon.setVisibility(visibility);
    }

    public void setProgressDownloadVisible(int visibility) {
        mProgress.setVisibility(visibility);
        // Hiding the bar resets it, so the next download starts from 0 rather than from the last
        // value shown.
        if (visibility != View.VISIBLE) {
            mProgress.setProgress(0);
        }
    }

    public void updateProgress(int progress) {
        mProgress.setProgress(progress);
    }
}
