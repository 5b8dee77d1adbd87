/*
 * Base for stamp items and categories rooted at a path. Absolute paths are read from the file
 * system, and other paths, or files that fail to open, are read from the app assets. Subclasses
 * get a weakly cached thumbnail, a colour sampled from it, and two bitmap decoders: one scaled by
 * screen density and one down-sampled by getSampleSize. Equality, hashing and getPath all rest on
 * the root path.
 */
package com.cydelor.stamp;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.melnetor.util.CommonUtil;
import com.melnetor.util.LogUtil;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

public abstract class Template {

	private final static String TAG = "Template";

	public String mRoot = null;
	protected Context context = null;
	/**
	 * Weak so the thumbnail can be collected under memory pressure; getThumbnail decodes it again
	 * once it is cleared.
	 */
	protected WeakReference<Bitmap> thumbnailRef = null;
	
	public Template(Context context, String root) {
		this.context = context;
		this.mRoot = root;
	}
	
	public Bitmap getThumbnail() {
		LogUtil.startLogTime("getThumbnail");
		if (thumbnailRef == null || thumbnailRef.get() == null) {
			Bitmap thumb = createBitmapScaledByDPI("thumb.png");
			if (thumb != null) {
				thumbnailRef = new WeakReference<Bitmap>(thumb);
			}
		}
		LogUtil.stopLogTime("getThumbnail");
		return thumbnailRef != null && thumbnailRef.get() != null ? thumbnailRef.get() : null;
	}
	
	/**
	 * Samples the bottom-left pixel. The mask keeps RGB and ANDs the alpha byte with 0xcd, so an
	 * opaque 0xff alpha becomes 0xcd. Returns 0 when there is no thumbnail.
	 */
	public int getThumbColor() {
		Bitmap bitmap = getThumbnail();
		if (bitmap == null) {
			return 0;
		}
		LogUtil.startLogTime("getThumbColor");
		int color = bitmap.getPixel(0, bitmap.getHeight() - 1) & 0xcdffffff;
		LogUtil.stopLogTime("getThumbColor");
		return color;
	}
	
	/**
	 * Subclasses may override this to shrink createBitmap output; 2 would halve each dimension.
	 */
	public int getSampleSize() {
		return 1;
	}
	
	/**
	 * Returns null when neither the file nor the asset can be opened.
	 */
	protected InputStream openInputStream(String filename) {
		if (filename.startsWith("/")) {
			try {
				return new FileInputStream(filename);
			} catch (FileNotFoundException e) {
				LogUtil.logE(TAG, "Warning: Can not find file: " + filename);
			}
		}
		InputStream inputStream = null;
		try {
			inputStream = context.getAssets().open(filename);
		} catch (IOException e) {
			LogUtil.logE(TAG, "Warning: Can not find file: " + filename);
		}
		
		return inputStream;
	}
	
	/**
	 * Decodes as if the image were drawn for 320 dpi and rescales it to the device density, so a
	 * 480 dpi screen gets 1.5 times the pixel size.
	 */
	public Bitmap createBitmapScaledByDPI(final String name) {
		Bitmap bitmap = null;
		String filename = this.mRoot + "/" + name;
		InputStream is = null;
		
		try {
			is = openInputStream(filename);
			if (is != null) {
			    final BitmapFactory.Options options = new BitmapFactory.Options();
			    options.inScaled = true;
			    options.inDensity = 320;
			    options.inTargetDensity = context.getResources().getDisplayMetrics().densityDpi;
			    bitmap = BitmapFactory.decodeStream(is, null, options);
			}
		} catch (Exception e) {
		} finally {
			CommonUtil.closeSilently(is);
		}
		return bitmap;
	}
	
	public Bitmap createBitmap(final String name) {
		Bitmap bitmap = null;
		String filename = this.mRoot + "/" + name;
		InputStream is = null;
		
		try {
			is = openInputStream(filename);
			if (is != null) {
			    final BitmapFactory.Options options = new BitmapFactory.Options();
			    options.inSampleSize = getSampleSize();
			    bitmap = BitmapFactory.decodeStream(is, null, options);
			}
		} catch (Exception e) {
		} finally {
			CommonUtil.closeSilently(is);
		}
		return bitmap;
	}
	
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || !(o instanceof Template)) {
			return false;
		}
		return mRoot.equals(((Template)o).mRoot);
	}
	
	@Override
	public String toString() {
		// Keeps the last segment with its slash: "stamps/emojis" gives "/emojis".
		return mRoot.substring(mRoot.lastIndexOf('/'));
	}
	
	public String getPath() {
		return mRoot;
	}
	
	@Override
	public int hashCode() {
		return mRoot.hashCode();
	}
	
	public Context getContext() {
		return context;
	}

}
