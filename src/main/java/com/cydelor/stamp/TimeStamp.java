/*
 * A stamp in the time category that carries its list position and a creation timestamp, combined
 * into a tag key such as "2_123456". It returns no stamp bitmap of its own. Its thumbnail comes
 * from assets, from the file on disk, or from a default, depending on the root path.
 */
package com.cydelor.stamp;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;

public class TimeStamp extends Stamp {

	private static final String CONFIG_FILE = "config.json";
	
	private int index;

	private long mCurrentTimes;
	
	public TimeStamp(Context context, String path) {
		super(context,  path);
	}
	
	public TimeStamp(Context context,  String path, int index, long currentTimes) {
		this(context, path);
		this.mCurrentTimes = currentTimes;
		this.index = index;
	}
	
	public String getTagKey() {
		return index + "_" + mCurrentTimes;
	}
	
	public String getConfigPath() {
		return mRoot + "/" + CONFIG_FILE;
	}
	
	public int getIndex() {
		return index;
	}

	public long getCurrentTimes(){
		return mCurrentTimes;
	}

	@Override
	public Bitmap createStamp() {
		return null;
	}
	
	@Override
	public String toString() {
		return mRoot;
	}
	
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o == null || !(o instanceof TimeStamp)) {
			return false;
		}
		return mRoot.equals(((TimeStamp)o).mRoot);
	}
	
	/**
	 * Relative roots use the asset thumbnail; an absolute root without thumb.png gets the default
	 * thumbnail rather than a null from the file loader.
	 */
	@Override
	public Bitmap getThumbnail() {
		Bitmap bitmap = null;
		if (!mRoot.startsWith("/")) {
			return getThumbnailInAssets();
		}
		
        File file = new File(mRoot + "/" + "thumb.png");
		if (!file.exists()) {
			return createDefaultThumbnail();
		}

		bitmap = super.getThumbnail();
		return bitmap;
	}

}
