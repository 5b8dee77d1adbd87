/*
 * Holds a URL, an optional server-side size and a placeholder resource, all set through chained
 * setters; load() hands them to Glide with this view as the target.
 */
package com.cydelor.common.utils.glide;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.cydelor.common.utils.bitmap.BitmapServerUtil;

/**
 * An ImageView that shows a web image: setImageUrl(url).setScaleType(scale).setPlaceHold(res)
 * .load(). The placeholder shows while loading and when loading fails.
 */
public class GlideImageView extends ImageView {

    private String mImageUrl;
    private BitmapServerUtil.Scale mScale;
    private int mPlaceHold;

    /**
     * The only constructor is the inflation one, taking the layout's attributes.
     */
    public GlideImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GlideImageView setImageUrl(String url) {
        mImageUrl = url;
        return this;
    }

    public GlideImageView setScaleType(BitmapServerUtil.Scale scale) {
        mScale = scale;
        return this;
    }

    public GlideImageView setPlaceHold(int resId) {
        mPlaceHold = resId;
        return this;
    }

    public void load() {
        // Without a scale the URL goes to Glide unchanged; otherwise BitmapServerUtil builds the
        // address to request. A new load replaces any earlier Glide request into this view.
        String address = mScale == null ? mImageUrl : BitmapServerUtil.getResizeBitmapUri(mImageUrl, mScale, null);
        Glide.with(getContext()).load(address)
                .apply(new RequestOptions().placeholder(mPlaceHold).error(mPlaceHold))
                .into(this);
    }
}
