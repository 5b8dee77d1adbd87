/*
 * Shows an animated placeholder while a BitmapDownloadTask fetches an image by URI, and reuses a
 * bitmap from the task's shared soft-reference map when one is still held. Each view keeps at most
 * one task: a new URI cancels the old task, while a repeated URI leaves the running one alone. An
 * optional aspect ratio sets the measured height from the width.
 */
package com.cydelor.shop.ui.wideget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.cydelor.shop.R;
import com.cydelor.common.utils.bitmap.DiskLruCache;
import com.cydelor.shop.server.BitmapDownloadTask;

import java.lang.ref.SoftReference;

public class AsyncImageView extends ImageView {
	
	private BitmapDownloadTask mBitmapDownloadTask = null;
	private Drawable mBmpDefault = null;
	private ScaleType mLoadedScaleType = ScaleType.CENTER_CROP;
	private ScaleType mLoadingScaleType = ScaleType.CENTER;
	private float mAspect = 0f;
	
	public AsyncImageView(Context context) {
		super(context);
		init(context);
	}

	public AsyncImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public void init(Context context) {
		mBmpDefault = context.getResources().getDrawable(R.drawable.anim_loading);
		setImageDrawable(mBmpDefault);
        setScaleType(ScaleType.CENTER);
        // Started through post, so it runs after construction once the view's message queue
        // processes it.
        final Drawable drawable = getDrawable();
        if(drawable instanceof AnimationDrawable) {
        	post(new Runnable() {
				
				@Override
				public void run() {
					((AnimationDrawable) drawable).start();
				}
			});
        }
	}
	
	public void setBmpDefault(Drawable bmpDefault) {
		mBmpDefault = bmpDefault;
		setImageDrawable(mBmpDefault);
        setScaleType(mLoadingScaleType);
	}
	
	public void setLoadedScaleType(ScaleType scaleType) {
        mLoadedScaleType = scaleType;
    }

	public ScaleType getmLoadedScaleType(){
		return mLoadedScaleType;
	}

	public void setLoadingScaleType(ScaleType scaleType) {
        mLoadingScaleType = scaleType;
    }
	

	/**
	 * On a memory hit the bitmap shows at once with the loaded scale type. On a miss the
	 * placeholder shows and a new task starts that also fills the memory cache. If a task for the
	 * same URI is already running, nothing restarts.
	 */
	public void loadBitmap(String uri,DiskLruCache mDiskLruCache) {
		SoftReference<Bitmap> softReferenceBitmap = BitmapDownloadTask.mSoftReferenceBitmapMap.get(uri);
        if (softReferenceBitmap != null && softReferenceBitmap.get() != null) {
        	Log.d("AsyncImageView", "hit memery cache");
        	if (cancelPotentialWork(uri)) {
        		mBitmapDownloadTask = null;
        	}
            setScaleType(mLoadedScaleType);
        	setImageBitmap(softReferenceBitmap.get());
        } else if (cancelPotentialWork(uri)) {
	        setImageDrawable(mBmpDefault);
	        setScaleType(mLoadingScaleType);
			mBitmapDownloadTask = new BitmapDownloadTask(this,mDiskLruCache);
			mBitmapDownloadTask.enablePutBitmapToMemeryCache();
			mBitmapDownloadTask.execute(uri);
		}
	}
	
	/**
	 * Returns true when there is no task or the task was for another URI, which it cancels;
	 * returns false when the current task already loads this URI.
	 */
	public boolean cancelPotentialWork(String uri) {
		boolean bCancel = true;
		if (mBitmapDownloadTask != null) {
			if (!uri.equals(mBitmapDownloadTask.getUri())) {
				mBitmapDownloadTask.cancel(true);
			} else {
				bCancel = false;
			}
		}
		return bCancel;
	}

	public BitmapDownloadTask getBitmapDownloadTask() {
		return mBitmapDownloadTask;
	}

	public void setAspect(float value) {
		mAspect = value;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// Height follows width divided by aspect, so width 300 with aspect 1.5 measures 300 by
		// 200; an aspect of zero falls through to normal ImageView measuring.
		if(mAspect != 0 && width/mAspect != height) {
			setMeasuredDimension(width, (int)(width/mAspect));
			return;  
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	
	
}
