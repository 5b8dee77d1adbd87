/*
 * Base adapter for lists of thumbnails stored as asset files under a directory that a subclass
 * names through getAssetPath. Asset names are listed once and cached, each position decodes the
 * file at that index, and bitmapCache keeps decoded bitmaps through weak references so they can be
 * reclaimed and decoded again later. A subclass may name a second directory through
 * getAssetDirectory for full-size images. Per-position enabled flags persist in SharedPreferences
 * named after the asset path.
 */
package com.ixtanex.hz.selfportrait.editor;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.SparseArray;
import android.widget.BaseAdapter;

import com.ixtanex.hz.selfportrait.util.BitmapUtil;
import com.ixtanex.hz.selfportrait.util.Util;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

abstract public class ThumbnailAdapter extends BaseAdapter{

	protected Context context;
	protected int selectedPosition;
	/**
	 * The subclass has to assign this before getItem runs, since getItem reads it without a null
	 * check.
	 */
	protected SparseArray<WeakReference<Bitmap>> bitmapCache;
	private String[] mAssetsNames;

	private String[] getAssetsNames()
	{
		// Listed only once; an IOException leaves an empty array, so getCount returns 0 and no
		// retry is made.
		if(mAssetsNames == null)
		{
			try
			{
				mAssetsNames = context.getAssets().list(getAssetPath());
			}
			catch(IOException e)
			{
				e.printStackTrace();
				mAssetsNames = new String[0];
			}
		}
		return mAssetsNames;
	}

	@Override
	public int getCount()
	{
		return getAssetsNames().length;
	}

	/**
	 * 获取资源路径，不带/结尾
	 */
	abstract protected String getAssetPath();

    protected String getAssetDirectory(){
        return null;
    }
	@Override
	public Object getItem(int position)
	{
		Bitmap bitmap = null;
		WeakReference<Bitmap> ref = bitmapCache.get(position);
		if(ref != null)
		{
			bitmap = ref.get();
		}
		// A cleared reference and an empty slot both lead to a fresh decode; a failed decode
		// stores a reference to null, so the next call tries again.
		if(bitmap == null)
		{
			InputStream is = null;
			try
			{
				is = context.getAssets().open(getAssetPath() + "/" + getAssetsNames()[position]);
				bitmap = BitmapUtil.decodeBitmapResource(context, is);
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
			finally
			{
				if(is != null)
				{
					Util.closeSilently(is);
				}
			}
			ref = new WeakReference<Bitmap>(bitmap);
			bitmapCache.put(position, ref);
		}
		return bitmap;
	}

	/**
	 * 获取高清的bitmap
	 */
    public Bitmap getRealsizeBitmap(int position)
    {

        Bitmap bitmap = null;
        final String assetDirectory = getAssetDirectory();
        if(assetDirectory != null){
            InputStream is = null;
            try
            {
				// The directory is listed on every call and position indexes that listing; without
				// a full-size directory the cached thumbnail is returned instead.
				String[] assetsFileNames = context.getAssets().list(assetDirectory);
				is = context.getAssets().open(assetDirectory + "/" + assetsFileNames[position]);
                // Decoded with BitmapFactory directly, so the image keeps its stored size.
                bitmap = BitmapFactory.decodeStream(is);
            }
            catch(IOException e)
            {
                e.printStackTrace();
            }
            finally
            {
                if(is != null)
                {
                    Util.closeSilently(is);
                }
            }
        }else{
            bitmap = (Bitmap) this.getItem(position);
        }

        return bitmap;
    }


	@Override
	public long getItemId(int arg0)
	{
		return arg0;
	}

	public void select(int index)
	{
		selectedPosition = index;
	}

	public boolean isEnable(int index) {
		if (mPref == null) {
			// Preferences are named after the asset path with slashes turned into dots, so
			// filters/thumbs becomes filters.thumbs; a missing key counts as enabled.
			mPref = this.context.getSharedPreferences(getAssetPath().replace('/', '.'), Context.MODE_PRIVATE);
		}

		return mPref.getBoolean(String.valueOf(index), true);
	}

	public void setEnable(int index, boolean enable) {
		if (mPref == null) {
			mPref = this.context.getSharedPreferences(getAssetPath().replace('/', '.'), Context.MODE_PRIVATE);
		}

		SharedPreferences.Editor e = mPref.edit();
		e.putBoolean(String.valueOf(index), enable);
		// apply writes to disk asynchronously, while the in-memory value changes at once.
		e.apply();
	}

	private SharedPreferences mPref;
}
