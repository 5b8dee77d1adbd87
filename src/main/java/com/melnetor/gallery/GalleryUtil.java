/*
 * Reads image and video rows from the Android MediaStore and groups them into album buckets. It
 * loads grid thumbnails on background tasks backed by a disk cache, and reshapes date-sorted photo
 * lists into adapter rows or flat span-counted lists. The static query methods each open a cursor,
 * copy columns into PhotoInfo or VideoInfo objects and close it. getPhotos and getVideos fill a
 * caller-supplied map keyed by bucket id plus one aggregate bucket. The instance returned by
 * getInstance holds the caches, a Context and date strings computed once, and getDateStrFromTime
 * and collectPhotoInfos depend on it. Day grouping relies on isSameDayOfMillis, which compares
 * date_added seconds in the default time zone.
 */
package com.melnetor.gallery;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.melnetor.gallery.data.AdsTypeInfo;
import com.melnetor.gallery.data.CameraTypeInfo;
import com.melnetor.gallery.data.PhotoDateInfo;
import com.melnetor.gallery.data.PhotoInfo;
import com.melnetor.gallery.data.VideoInfo;
import com.melnetor.gallery.version2.AbstractTypeItem;
import com.cydelor.common.utils.ExifUtils;
import com.cydelor.common.utils.bitmap.DiskLruCache;
import com.cydelor.common.utils.bitmap.BitmapUtils;
import com.cydelor.gallery.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class GalleryUtil {
	
	public final static int SECONDS_IN_DAY = 60 * 60 * 24;
	/**
	 * The 1000L literal forces long arithmetic, giving 86,400,000.
	 */
	public final static long MILLIS_IN_DAY = 1000L * SECONDS_IN_DAY;
    
	/**
	 * getPhotos reads these columns by position 0 to 5, so this order must match the index reads
	 * there.
	 */
	private static final String [] IMAGES = {
		MediaStore.Images.ImageColumns.DATA,
		MediaStore.Images.ImageColumns.DATE_ADDED,
		MediaStore.Images.ImageColumns._ID,
		MediaStore.Images.ImageColumns.BUCKET_ID,
		MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
		MediaStore.Images.ImageColumns.DISPLAY_NAME
	};   
	
	/**
	 * getVideos looks each column up by name through VIDEOS[n], so the indices used there must
	 * follow this order.
	 */
	private static final String [] VIDEOS = {
		MediaStore.Video.VideoColumns.DATA,
		MediaStore.Video.VideoColumns.DISPLAY_NAME,
		MediaStore.Video.VideoColumns.TITLE,
		MediaStore.Video.VideoColumns.BUCKET_ID,
		MediaStore.Video.VideoColumns.BUCKET_DISPLAY_NAME,
		MediaStore.Video.VideoColumns.MIME_TYPE,  
		MediaStore.Video.VideoColumns.DATE_ADDED, 
		MediaStore.Video.VideoColumns.DATE_MODIFIED, 
		MediaStore.Video.VideoColumns.LATITUDE,  
		MediaStore.Video.VideoColumns.LONGITUDE, 
		MediaStore.Video.VideoColumns.SIZE,
		MediaStore.Video.VideoColumns.DURATION,
		MediaStore.Video.VideoColumns.RESOLUTION,
		MediaStore.Video.VideoColumns._ID
	};   
	
	private static final String VIDEO_SELECTIONS = MediaStore.Video.VideoColumns.MIME_TYPE + "=?";
	/**
	 * Bound to the ? in the MIME filter of getVideos, so only rows whose MIME type is exactly
	 * video/mp4 are returned.
	 */
	private static final String[] VIDEO_SELECTION_ARGS = {"video/mp4"};
	
	/**
	 * Returns one BucketInfo per album that holds at least one JPEG. It first queries distinct
	 * bucket id and name pairs, then runs one more query per bucket through the ContentResolver
	 * overload below.
	 */
	public static ArrayList<BucketInfo> initData(Context context){
		
		ContentResolver contentResolver = context.getContentResolver();
		Uri targetUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		// The "distinct " prefix lands in the SELECT column list, so the provider returns each
		// bucket id and name pair only once.
		String [] projection = new String[]{"distinct " + MediaStore.Images.ImageColumns.BUCKET_ID ,  MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME };
		Cursor cursor = contentResolver.query(targetUri, projection, null, null, null);
		ArrayList<BucketInfo> arrayList = new ArrayList<BucketInfo>();
		if (cursor != null) {
			int count = cursor.getCount();
            cursor.moveToFirst();
            for(int i =0 ; i < count ; i++){
            	BucketInfo bucketInfo = new BucketInfo();
            	bucketInfo.bucket_id = cursor.getInt(0);
            	bucketInfo.bucket_display_name = cursor.getString(1);
            	
            	// The per-bucket list comes back sorted newest first, so its first element is the
            	// newest JPEG in the album.
            	bucketInfo.innerItem = GalleryUtil.initData(contentResolver, bucketInfo.bucket_id);
            	
            	bucketInfo.count = bucketInfo.innerItem.size();
            	// Albums with no JPEG rows get no thumbnail and are left out of the returned list.
            	if(bucketInfo.count == 0){
            		bucketInfo.thumb_data = null;
            	}else{
            		bucketInfo.thumb_data = bucketInfo.innerItem.get(0)._data;
            		arrayList.add(bucketInfo);
            	}
            	cursor.moveToNext();
            }
            try {cursor.close();} catch (Exception e) {}
		}
		return arrayList;
	}
	
	
	/**
	 * Returns the album's JPEG photos, newest first. Returns null when the query throws
	 * SQLiteException or yields no cursor, and an empty list when no rows match.
	 */
	public static List<PhotoInfo> initData(ContentResolver contentResolver, int bucketID){
		List<PhotoInfo> arrayList = new ArrayList<PhotoInfo>();
		Uri targetUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		String [] projection = new String[]{MediaStore.Images.ImageColumns.DATA, 
										    MediaStore.Images.ImageColumns.DATE_ADDED,
										    MediaStore.Images.ImageColumns._ID};
		Cursor cursor = null;
		try {
			 cursor = contentResolver.query(targetUri, projection, 
					MediaStore.Images.ImageColumns.MIME_TYPE+"='image/jpeg' and "+ MediaStore.Images.ImageColumns.BUCKET_ID+"=?",
					new String[]{String.valueOf(bucketID)}, "date_added DESC");
		} catch (SQLiteException e) {
			e.printStackTrace();
		}
		
		if(cursor == null)
			return null;
				
		int count = cursor.getCount();
       
		cursor.moveToFirst();
        for(int i =0 ; i < count ; i++){
        	PhotoInfo info = new PhotoInfo();
        	info._data = cursor.getString(0);
        	info.date_added = cursor.getLong(1);
        	info._id = cursor.getInt(2);
        	// i always equals the current list size here, so this insert appends.
        	arrayList.add(i,info);
        	cursor.moveToNext();
        }
        try {cursor.close();} catch (Exception e) {}
		return arrayList;
	}
	
	/**
	 * Copies only the first row the URI resolves to, and returns null when there is none.
	 */
	public static PhotoInfo getPhotoInfoFromUri(Uri uri, ContentResolver contentResolver){
		
		Cursor cursor = contentResolver.query(uri,
				new String[] { MediaStore.Images.ImageColumns.DATA,
						MediaStore.Images.ImageColumns.DATE_ADDED,
						MediaStore.Images.ImageColumns._ID }, null, null, null);

		if (cursor == null) {
			try {
				cursor.close();
			} catch (Exception e) {
			}
			return null;
		} else {
			if (!cursor.moveToFirst()) {
				try {
					cursor.close();
				} catch (Exception e) {
				}
				return null;
			}
			PhotoInfo info = new PhotoInfo();
			info._data = cursor.getString(0);
			info.date_added = cursor.getLong(1);
			info._id = cursor.getInt(2);
			try {
				cursor.close();
			} catch (Exception e) {
			}
			return info;
		}
	}
	
	
	/**
	 * 获得手机上面的所有图片
	 */
	public static List<BucketInfo> getPhotos(Context context, Map<Integer,BucketInfo> buckets, BucketInfo allPhotoBucket) {

		ContentResolver contentResolver = context.getContentResolver();

		Cursor cursor = null;

		try {
			cursor = contentResolver.query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGES,	
					MediaStore.Images.ImageColumns.MIME_TYPE+" like ?",
					new String[] { "image/%" }, "date_added DESC"
			);
		} catch (SQLiteException e) {
			e.printStackTrace();
			// On a query error the caller gets an empty list, and allPhotoBucket is left
			// untouched.
			return new ArrayList<GalleryUtil.BucketInfo>();
		}
		 
		List<BucketInfo> outBuckets = new ArrayList<BucketInfo>();
		if (cursor == null) {
			try {
				cursor.close();
			} catch (Exception e) {}
			return outBuckets;
		}

		int count = cursor.getCount();

		// When the caller passes null, the map is local to this call and the caller cannot see
		// what is grouped into it.
		if(buckets == null) buckets = new HashMap<Integer, BucketInfo>();
		cursor.moveToFirst();
		if(allPhotoBucket == null)
			allPhotoBucket = new BucketInfo();
		allPhotoBucket.bucket_display_name = context.getResources().getString(R.string.gallery_string_allphoto_bucketname);
		allPhotoBucket.bucket_id = -4097;
		// A reused aggregate bucket is emptied before it is filled again; its count is set to the
		// full row count up front.
		allPhotoBucket.innerItem = new ArrayList<PhotoInfo>();
		allPhotoBucket.count = count;
		
		for (int i = 0; i < count; i++) {
			PhotoInfo info = new PhotoInfo();
			String _data = cursor.getString(0);
			info._data = _data;// 图片路径
			info.date_added = cursor.getLong(1);
			info._id = cursor.getInt(2);
			int bucket_id = cursor.getInt(3);
			info._bucket_id = bucket_id;
			String bucket_display_name = cursor.getString(4);
			info.mName = cursor.getString(5);
			if (!buckets.containsKey(bucket_id)) {
				// 如果是相册第一次出现, 需要生成新的相册对象
				BucketInfo _bucket = new BucketInfo();
				_bucket.bucket_display_name = bucket_display_name;
				_bucket.bucket_id = bucket_id;
				// The first row of a bucket is its newest image because of the DESC order, so it
				// becomes the album thumbnail.
				_bucket.thumb_data = _data;
				_bucket.innerItem = new ArrayList<PhotoInfo>();
				_bucket.innerItem.add(info);
				_bucket.count = _bucket.innerItem.size();
				buckets.put(bucket_id, _bucket);
				outBuckets.add(_bucket);
			} else {
				// 如果相册不是第一次出现, 将相册内项目加入;
				BucketInfo _bucket = buckets.remove(bucket_id);
				// pos stays 0 when the bucket is absent from outBuckets, which puts it first.
				int pos = 0;
				if(outBuckets.contains(_bucket)){
					pos = outBuckets.indexOf(_bucket);
					outBuckets.remove(pos);
				}
				_bucket.bucket_display_name = bucket_display_name;
				_bucket.bucket_id = bucket_id;
				_bucket.innerItem.add(info);
				_bucket.count = _bucket.innerItem.size();
				buckets.put(bucket_id, _bucket);
				outBuckets.add(pos,_bucket);
			}
			
			// isEmpty covers both null and the "" default, so the newest image overall becomes the
			// aggregate thumbnail.
			if(TextUtils.isEmpty(allPhotoBucket.thumb_data)){
				allPhotoBucket.thumb_data = _data;
			}
			
			allPhotoBucket.innerItem.add(info);
			cursor.moveToNext();
		}
		try {cursor.close();} catch (Exception e) {}
		outBuckets.add(0,allPhotoBucket);
		return outBuckets;
	}
	
	/**
	 * 获取视频
	 */
	public static void getVideos(ContentResolver contentResolver, Map<Integer,BucketInfo> buckets, BucketInfo allVideoBucket){
		// Adds readable mp4 videos, oldest first by DATE_ADDED, to allVideoBucket and to the
		// bucket map. Nothing is returned, so results are visible only through non-null arguments:
		// null arguments are replaced by local objects that are discarded. New buckets go only
		// into the map, and addPhotoInfo2 skips items equal to ones already held.
		if(allVideoBucket == null)
			allVideoBucket = new BucketInfo();
        if(buckets == null) 
        	buckets = new HashMap<Integer, BucketInfo>();
        String whereClause = MediaStore.Video.VideoColumns.MIME_TYPE + "=?";
		
        Cursor cursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, VIDEOS, 
				whereClause, VIDEO_SELECTION_ARGS, MediaStore.Video.VideoColumns.DATE_ADDED);
		
		if (cursor != null && cursor.moveToFirst()) {
			
			// A continue inside this do-while jumps to the moveToNext() condition, so skipped rows
			// still advance the cursor.
			do{
				String bucket_display_name;
				int bucket_id;
				String _data = cursor.getString(cursor.getColumnIndex(VIDEOS[0]));
				if(_data != null){
					File file = new File(_data);
					// Rows are skipped when the file is missing or unreadable, or when the
					// lowercased path does not end in "mp4"; the empty if statement passes only
					// those paths.
					if (!file.exists() || !file.canRead()) continue;
	            	if(_data == null || _data.toLowerCase().endsWith("mp4"));
	            	else continue;

	            	String _DisplayName = cursor.getString(cursor.getColumnIndex(VIDEOS[1]));
	            	String _Title = cursor.getString(cursor.getColumnIndex(VIDEOS[2]));
	            	bucket_id = cursor.getInt(cursor.getColumnIndex(VIDEOS[3]));
					bucket_display_name = cursor.getString(cursor.getColumnIndex(VIDEOS[4]));
	            	String mime_type = cursor.getString(cursor.getColumnIndex(VIDEOS[5]));
	            	long date_added = cursor.getLong(cursor.getColumnIndex(VIDEOS[6]));
	            	long date_modified = cursor.getLong(cursor.getColumnIndex(VIDEOS[7]));
	            	float latitude = cursor.getFloat(cursor.getColumnIndex(VIDEOS[8]));
	            	float longitude = cursor.getFloat(cursor.getColumnIndex(VIDEOS[9]));
	            	long _size = cursor.getLong(cursor.getColumnIndex(VIDEOS[10]));
	            	long _duration = cursor.getLong(cursor.getColumnIndex(VIDEOS[11]));
	            	String resolution = cursor.getString(cursor.getColumnIndex(VIDEOS[12]));
	            	int _id = cursor.getInt(cursor.getColumnIndex(VIDEOS[13]));
	            	
	            	VideoInfo info = new VideoInfo();
            		info._data = _data;
					info.mName = _DisplayName;
					info._bucket_id = bucket_id;
					info.date_added = date_added;
					info.setSize(_size);
					info.setDuration(_duration);
					info._id = _id;
					
					// RESOLUTION is expected as "WxH": "1920x1080" gives width 1920 and height
					// 1080. An empty value or one without "x" gives 0 and 0. A non-numeric part
					// throws, which is caught, and then neither setter runs.
					int width = 0;
					int height = 0;
					try {
						if (!TextUtils.isEmpty(resolution) && resolution.contains("x")){
							String[] wh = resolution.split("x");
							width = Integer.valueOf(wh[0]);
							height = Integer.valueOf(wh[1]);
						}
						info.setWidth(width);
						info.setHeight(height);
					} catch (Exception e) {
						e.printStackTrace();
					}
					
	            	allVideoBucket.addPhotoInfo2(info);
	            	
	            	BucketInfo _bucket = buckets.get(bucket_id);
					if (_bucket != null) {
						_bucket.addPhotoInfo2(info);
					} else {
						// The bucket's thumbnail is its first video in this ascending scan, which
						// is its oldest.
						_bucket = new BucketInfo();
						_bucket.bucket_display_name = bucket_display_name;
						_bucket.bucket_id = bucket_id;
						_bucket.thumb_data = _data;
						_bucket.innerItem = new ArrayList<PhotoInfo>();
						_bucket.addPhotoInfo2(info);
						buckets.put(bucket_id,_bucket);
					}
				}
			}while(cursor.moveToNext());
			cursor.close();
		}
	}
	
	/**
	 * 通过 图片路径来删除图片
	 */
	public static void DeleteImage(String path, ContentResolver contentResolver) {
		// Deletes the provider row of the first image whose DATA column equals the path, then
		// removes the file from disk if it is still there.
		String[] projection = { MediaStore.Images.ImageColumns._ID };
		String[] args = { path };
		Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				projection, MediaStore.Images.ImageColumns.DATA + " = ?", args, null);
		if (cursor.moveToFirst()) {
			long id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns._ID));
			Uri deleteUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
			contentResolver.delete(deleteUri, null, null);
		}
		cursor.close();
		// 如果文件真实存在, 则删除文件
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
	}
	
	/**
	 * 相册的实体;
	 */

	public static class BucketInfo implements Parcelable{
		/**
		 * A bucket id of -1 and an empty name and thumbnail mark a bucket that no query has filled
		 * yet.
		 */
		public int bucket_id = -1;
		public String bucket_display_name = "";
		// 第一个图片的路径, 做相册缩略图使用
		public String thumb_data = "";
		public List<PhotoInfo> innerItem = new ArrayList<PhotoInfo>();
		/**
		 * addPhotoInfo2 resets count to the list size, while deletePhotoInfo and addPhotoInfo
		 * adjust it by one, and getPhotos sets it directly.
		 */
		public int count = 0;
		/**
		 * cover is not written to the Parcel, so it is null in a copy rebuilt from one.
		 */
		public PhotoInfo cover;

		public BucketInfo() {

		}

		/**
		 * Creates the list if needed and adds the item only when no equal item is present, so
		 * repeated calls with the same item leave count unchanged.
		 */
		public void addPhotoInfo2(PhotoInfo photoInfo){
			if(innerItem == null)
				innerItem = new ArrayList<PhotoInfo>();
			if(!innerItem.contains(photoInfo))
				innerItem.add(photoInfo);
			count = innerItem.size();
		}
		
		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flag) {
			// The write order here (id, count, name, thumbnail, list) must match the read order in
			// BucketInfo(Parcel).
			dest.writeInt(bucket_id);
			dest.writeInt(count);
			dest.writeString(bucket_display_name);
			dest.writeString(thumb_data);
			dest.writeList(innerItem);
		}
		
		public static final Parcelable.Creator<BucketInfo> CREATOR
		= new Parcelable.Creator<BucketInfo>() {
			public BucketInfo createFromParcel(Parcel in) {
				return new BucketInfo(in);
			}

			public BucketInfo[] newArray(int size) {
				return new BucketInfo[size];
			}
		};
		
		public BucketInfo(Parcel parcel) {
			bucket_id = parcel.readInt();
			count = parcel.readInt();
			bucket_display_name = parcel.readString();
			thumb_data= parcel.readString();
			innerItem = new ArrayList<PhotoInfo>();
			// The PhotoInfo class loader is passed so readList can rebuild the stored items.
			parcel.readList(innerItem, PhotoInfo.class.getClassLoader());
		}
		
		/**
		 * 删除
		 */
		public Boolean deletePhotoInfo(PhotoInfo item){
			// Removes the first item equal to the argument and returns at once, so the for-each
			// never continues after the list has changed. Returns false and leaves count as it was
			// when no item matches.
			for (PhotoInfo i : innerItem) {
				if(i.equals(item)){
					innerItem.remove(i) ;
					count--;
					return true;
				}
			}
			return false;
		}
		
		/**
		 * Keeps the newest-first order by inserting before the first item with an older
		 * date_added: for dates [30, 20, 10], a photo dated 25 goes in at index 1. When the list
		 * is empty or no item is older, nothing is added and false is returned.
		 */
		public Boolean addPhotoInfo(PhotoInfo photoInfo){
			int i = 0;
			for (PhotoInfo info : innerItem) {
				if(photoInfo.date_added > info.date_added){
					innerItem.add(i, photoInfo);
					count++;
					return true;
				}
				i++;
			}
			return false;
		}

		/**
		 * 查询元素所在相册中的位置
		 */
		public int getPosition(PhotoInfo info) {
			// Matches by _data path rather than equals and returns -1 when no path matches. Every
			// stored item needs a non-null _data, or the comparison throws.
			int position = -1;
			boolean found = false;
			for (int i = 0; i < this.innerItem.size(); i++) {
				if (this.innerItem.get(i)._data.equals(info._data)) {
					found = true;
					position = i;
					break;
				}
			}
			if (found)
				return position;
			else
				return -1;

		}

	}
	
	public static boolean isTypeCamera(PhotoInfo info) {
		// 8: camera item type
		if(info != null && info.getType() == 8)
			return true;
		return false;
	}
	
	/**
	 * Created lazily on first use, and the Context from the first call is kept for the instance's
	 * lifetime; Context arguments on later calls are ignored.
	 */
	public static GalleryUtil mGalleryUtil;
	public static GalleryUtil getInstance(Context context){
		if(mGalleryUtil == null){
			mGalleryUtil = new GalleryUtil(context);
		}
		return mGalleryUtil;
	}

	private LruCache<String, Bitmap> mMemoryCache;
	public DiskLruCache mDiskCache;
	private static final String DISK_CACHE_SUBDIR = "thumbnails";
    /**
     * The disk cache holds 20 MiB, 20,971,520 bytes.
     */
    private static final int DISK_CACHE_SIZE =  1024 * 1024 * 20; // 20MB or 20971520bytes 
    public static final int MAX_IMAGE_WIDTH = 1024;
    public static final int MAX_IMAGE_HEIGHT = 1024;

	/**
	 * These strings are computed once when the instance is built, so getDateStrFromTime compares
	 * dates against the day the instance was created.
	 */
	String todayText = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault()).format(new Date(System.currentTimeMillis()));
	String currentYear = todayText.split("-")[0];
	String currentMonth = todayText.split("-")[1];
	String currentDay = todayText.split("-")[2];
	String todayDate = currentYear+"-"+currentMonth+"-"+currentDay;
	/**
	 * Yesterday is found by subtracting exactly 24 hours from now and formatting the result in the
	 * default time zone.
	 */
	String yesterdayDate = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault()).format(new Date(System.currentTimeMillis() - MILLIS_IN_DAY));
	/**
	 * Read by getDateStrFromTime to decide whether to strip the Portuguese "-feira" weekday
	 * suffix.
	 */
	String language = Locale.getDefault().getLanguage();

	private GalleryUtil(Context context) {
		super();
		mContext = context;
		// sizeOf reports kilobytes, so this limit counts kilobytes: 4,194,304 KB.
		int memClass = 4 * 1024 * 1024;
		mMemoryCache = new LruCache<String, Bitmap>(memClass) { 
            // Measure item size in kilobytes rather than units
            @Override 
            protected int sizeOf(String key, Bitmap bitmap) { 
                return getBitmapSize(key, bitmap); 
            } 
            //缓存图片的大小 
            protected int getBitmapSize(String key, Bitmap bitmap) { 
                // Integer division in kilobytes: a 120x120 ARGB_8888 bitmap has 480 row bytes, and
                // 480 * 120 / 1024 gives 56. A bitmap under 1 KB counts as 0.
                return bitmap.getRowBytes() * bitmap.getHeight() / 1024; 
            } 
        }; 
        final File diskCacheDir = DiskLruCache.getDiskCacheDir(context, DISK_CACHE_SUBDIR); 
        mDiskCache = DiskLruCache.openCache(context, diskCacheDir, DISK_CACHE_SIZE);
	}

	public void loadBitmap(String item, ImageView imageView, Bitmap defaltBitmap) {
		final Bitmap bitmap = null;
		if (bitmap != null)
			imageView.setImageBitmap(null);
		else if (cancelPotentialWork(item, imageView)) {
			final BitmapWorkerTask task = new BitmapWorkerTask(imageView);
			final AsyncDrawable asyncDrawable = new AsyncDrawable(
					mContext.getResources(),
					(defaltBitmap != null && !defaltBitmap.isRecycled()) ? defaltBitmap : null, task);
			imageView.setImageDrawable(asyncDrawable);
			task.execute(item);
		}
	}

	/**
	 * @return true if a new load should start, otherwise false
	 */
	public static boolean cancelPotentialWork(String data, ImageView imageView) {
		// When the view already shows a task for different data, that task is cancelled and true
		// is returned; the same data returns false to avoid a duplicate load. The task's uri is
		// only set once doInBackground starts, so a queued task never matches and is always
		// cancelled. data must be non-null.
		final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
		if (bitmapWorkerTask != null) {
			if (!data.equals(bitmapWorkerTask.uri)) {
				bitmapWorkerTask.cancel(true);
			} 
			else	return false;
		}
		return true;
	}

	/**
	 * Returns null when the view is null, its drawable is not an AsyncDrawable, or the task has
	 * already been garbage collected.
	 */
	private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
		if (imageView != null) {
			final Drawable drawable = imageView.getDrawable();
			if (drawable instanceof AsyncDrawable) {
				final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
				return asyncDrawable.getBitmapWorkerTask();
			}
		}
		return null;
	}

	public Bitmap getBitmapFromMemCache(String bitmapkey) {
		return mMemoryCache.get(bitmapkey);
	}

	public Bitmap getBmp(String uri){
		// Produces a thumbnail bounded to 120 by 120, which BitmapWorkerTask tries before the full
		// decode.
		return BitmapUtils.getThumbnail(uri, 120, 120,false);
	}

	/**
	 * Adds a bitmap to the disk cache.
	 * 
	 * @param uri
	 *            A unique identifier for the bitmap.
	 * @param bitmap
	 *            The bitmap to cache.
	 */
	public void addBitmapToCache(String uri, Bitmap bitmap) { 
		// Only the disk cache is written here.
		addBitmapToDiskCache(uri, bitmap);
	}

	// / @param uri A unique identifier for the bitmap.
	// / @param bitmap The bitmap to cache.
	public void addBitmapToMemoryCache(String uri, Bitmap bitmap) {
		// Locking on the cache object serialises writers, and an existing entry is never replaced,
		// so the first bitmap stored under a key stays.
		synchronized (mMemoryCache) {
			try {
				// Add to memory cache
				if (getBitmapFromMemCache(uri) == null && uri != null && bitmap != null) {
						mMemoryCache.put(uri, bitmap);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// / @param uri A unique identifier for the bitmap.
	// / @param bitmap The bitmap to cache.
	public void addBitmapToDiskCache(final String uri, final Bitmap bitmap) {

		// Add to disk cache
		if (mDiskCache != null && mDiskCache.get(uri) == null && uri != null && bitmap != null) {
			// Also keeps the first entry per key, and does nothing when the disk cache failed to
			// open.
			mDiskCache.put(uri, bitmap);
		}
	}
	
	/**
	 * The actual AsyncTask that will asynchronously load the image.
	 */
	public class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {
		/**
		 * Written on the background thread at the start of doInBackground and read by
		 * cancelPotentialWork on the UI thread.
		 */
		private String uri;
		/**
		 * A weak reference lets the view be collected while the task is still running.
		 */
		private final WeakReference<ImageView> imageViewReference;

		public BitmapWorkerTask(ImageView imageView) {
			imageViewReference = new WeakReference<ImageView>(imageView);
		}

		/*指定的文件是否在disk cache中，如果不存在，则创建*/
		@Override
		protected Bitmap doInBackground(String... params) {
			uri = params[0];
			Bitmap bmp = null;

			// A task cancelled before it starts returns null without touching either cache.
			if (!isCancelled()) {
				if (mDiskCache != null) {
					bmp = mDiskCache.get(uri);
				}
			} else {
				return null;
			}

			final String bitmapKey = uri;
			// On a disk miss the thumbnail decode runs first, with a 120 by 120 full decode as
			// fallback. The result goes to the disk cache only; the memory cache is not used in
			// this path.
			if (bmp == null) { // Not found in disk cache
				// Process as normal
				
				bmp = getBmp(uri);
				
				if (bmp == null) {
					bmp = BitmapUtils.getBitmap(uri, 120, 120);
				}

				// bmp may still be null here; addBitmapToDiskCache ignores null bitmaps.
				addBitmapToCache(bitmapKey, bmp);
			}
			return bmp;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			super.onPostExecute(bitmap);
			
			// A cancelled task's bitmap is discarded, so it never reaches the view.
			if (isCancelled()) {
				bitmap = null;
			}

			if (imageViewReference != null && bitmap != null) {
				final ImageView imageView = imageViewReference.get();
				final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
				// The bitmap is applied only while the view still shows this task's AsyncDrawable.
				// A recycled view that has since started another load keeps that load.
				if (this == bitmapWorkerTask && imageView != null) {
					// The bitmap cross-fades in from a fully transparent color over 300 ms.
					final TransitionDrawable td = new TransitionDrawable(new Drawable[] {
							new ColorDrawable(0),
							new BitmapDrawable(bitmap) });
					//XXX （图片显示效果）
					td.setCrossFadeEnabled(true);
					imageView.setImageDrawable(td);

					td.startTransition(300);
				}
			}
		}

	}

	/**
	 * A placeholder drawable that ties an ImageView to its loading task; getBitmapWorkerTask finds
	 * the task through it.
	 */
	static class AsyncDrawable extends BitmapDrawable {
		private final WeakReference<BitmapWorkerTask> bitmapWorkerTaskReference;

		public AsyncDrawable(Resources res, Bitmap bitmap,
				BitmapWorkerTask bitmapWorkerTask) {
			super(res, bitmap);
			bitmapWorkerTaskReference = new WeakReference<BitmapWorkerTask>(
					bitmapWorkerTask);
		}

		public BitmapWorkerTask getBitmapWorkerTask() {
			return bitmapWorkerTaskReference.get();
		}
	}

	/**
	 * 将按日期分割的列表整理成每行3个元素的列表, 每组前面加一行日期
	 */
	public static ArrayList<ArrayList<PhotoInfo>> FormatePhotoInfoListFromSplitedListForAdapter(
			ArrayList<ArrayList<PhotoInfo>> splitedList, boolean supportCamera) {
		// Each date group becomes one date row followed by rows of up to three photos. With camera
		// support, the first group gets an extra row with the camera entry plus up to two of its
		// photos, then an ads row. Example: one group of 7 photos gives [date], [camera, p1, p2],
		// [ads], [p3, p4, p5], [p6, p7]. The photos placed in the camera row are removed from the
		// caller's group lists. Every group must be non-empty because its first photo supplies the
		// date.
		ArrayList<ArrayList<PhotoInfo>> destList = new ArrayList<ArrayList<PhotoInfo>>();
		// With no groups, only the camera and ads rows are produced.
		if (splitedList.size() == 0 && supportCamera) {
			ArrayList<PhotoInfo> cameraLine = new ArrayList<PhotoInfo>();
			cameraLine.add(new CameraTypeInfo());
			destList.add(cameraLine);
			ArrayList<PhotoInfo> adsLine = new ArrayList<PhotoInfo>();
			adsLine.add(new AdsTypeInfo());
			destList.add(adsLine);
		}
		for (int i = 0; i < splitedList.size(); i++) {
			ArrayList<PhotoInfo> photos = splitedList.get(i);
			ArrayList<PhotoInfo> dateLine = new ArrayList<PhotoInfo>();
			dateLine.add(new PhotoDateInfo(photos.get(0).date_added));
			destList.add(dateLine);
			// The size is 1 only just after the first group's date row, so the camera row is built
			// once.
			if (supportCamera && destList.size() == 1) {
				// 第一行: 相机入口加上最多2张图片, 之后一行广告
				ArrayList<PhotoInfo> cameraLine = new ArrayList<PhotoInfo>();
				cameraLine.add(new CameraTypeInfo());
				for (int j = 0; j < 2; j++) {
					if (photos.size() > 0) {
						PhotoInfo info = photos.remove(0);
						if (info != null) {
							cameraLine.add(info);
						}
					}
				}
				destList.add(cameraLine);
				ArrayList<PhotoInfo> adsLine = new ArrayList<PhotoInfo>();
				adsLine.add(new AdsTypeInfo());
				destList.add(adsLine);
			}
			for (int row = 0; row * 3 < photos.size(); row++) {
				ArrayList<PhotoInfo> line = new ArrayList<PhotoInfo>();
				for (int j = 0; j < 3; j++) {
					int index = row * 3 + j;
					if (index >= photos.size()) {
						break;
					}
					line.add(photos.get(index));
				}
				destList.add(line);
			}
		}
		return destList;
	}

	public int getPhotoListViewDividerHeight(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();

		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The result is the display width divided by 44 with integer division: a 1080-pixel-wide
		// display gives 24.
		return activity.getWindowManager().getDefaultDisplay().getWidth() / 44;
	}

	public static boolean IsPhotoDateInfoLine(ArrayList<PhotoInfo> infos) {
		// An empty row counts as a date row; the video and image checks below treat empty rows the
		// same way.
		if (infos.size() <= 0)
			return true;

		// 4: date item type
		if (infos.get(0).getType() == 4) {
			return true;
		}

		return false;
	}

	public static boolean IsVideoInfoLine(ArrayList<PhotoInfo> infos) {
		if (infos.size() <= 0)
			return true;

		// 2: video item type
		if (infos.get(0).getType() == 2) {
			return true;
		}

		return false;
	}

	public static boolean IsPhotoInfoLine(ArrayList<PhotoInfo> infos) {
		if (infos.size() <= 0)
			return true;

		// 1: image item type
		if (infos.get(0).getType() == 1) {
			return true;
		}

		return false;
	}

    public Bitmap loadImage(String path) {
	    Bitmap bm = null;
		try {// 从Asset目录获取
			// Tries the path as an asset first. The stream is opened twice because the bounds-only
			// decode consumes it. An IOException, such as a missing asset, falls through to the
			// file-path attempt.
			InputStream is = mContext.getAssets().open(path);
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(is, null, opts);
			is.close();
			is = mContext.getAssets().open(path);
			bm = BitmapUtils.getBitmap(is, MAX_IMAGE_WIDTH, MAX_IMAGE_HEIGHT);
			is.close();
			if(bm != null) {
				return bm;
			}
		} catch (IOException e) {}
	    // Exceptions here are swallowed, so the method returns null when both attempts fail.
	    try { // read from file path
	        BitmapFactory.Options opts = new BitmapFactory.Options();
	        opts.inJustDecodeBounds = true;
	        BitmapFactory.decodeFile(path, opts);
	        ExifUtils.getOrientation(path);
	        bm = BitmapUtils.getBitmap(path,MAX_IMAGE_WIDTH,MAX_IMAGE_HEIGHT);
	    } catch (Exception e) {}
	    return bm;
    }

	private Context mContext;
	/**
	 * Expects milliseconds; collectPhotoInfos passes date_added seconds times 1000. Today and
	 * yesterday get localized labels. Other dates use the current-year or other-year format string
	 * from resources, with the first letter capitalized.
	 */
	public String getDateStrFromTime(long date_added) {
		String currDateText = null;
		String formatText = null;
		Date showDate = new Date(date_added);
		// The one-argument constructor uses the default locale and time zone, matching how
		// todayDate and yesterdayDate were formatted.
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
		String showDateText = sdf2.format(showDate);
		
		if(todayDate.equals(showDateText)){
			currDateText = mContext.getString(R.string.gallery_today);
		}else if(yesterdayDate.equals(showDateText)){
			currDateText = mContext.getString(R.string.gallery_yesterday);
		}else{
			if(currentYear.equals(showDateText.split("-")[0])){ 
					formatText = mContext.getString(R.string.gallery_currYear_format_str);
					currDateText = new SimpleDateFormat(formatText, 
							Locale.getDefault()).format(showDate);
				currDateText = captureName(currDateText);
				if (language.equalsIgnoreCase("pt")) {
					// Portuguese weekday names lose their "-feira" suffix, so "segunda-feira"
					// becomes "segunda".
					currDateText = currDateText.replace("-feira", "");
				}
			}else{
				formatText = mContext.getString(R.string.gallery_otherYear_format_str);
				currDateText = new SimpleDateFormat(formatText, 
						Locale.getDefault()).format(showDate);
				currDateText = captureName(currDateText);
				if (language.equalsIgnoreCase("pt")) {
					currDateText = currDateText.replace("-feira", "");
				}
			}
		}

		// Falls back to a plain format when the labelled text came out empty.
		if (TextUtils.isEmpty(currDateText) && formatText != null) {
			currDateText = new SimpleDateFormat(formatText, Locale.getDefault()).format(showDate);
		}
        return currDateText;
    }

	/**
	 * 首字母大写
	 */
	public static String captureName(String s) {
		try {
			// "march" becomes "March". An empty string throws inside the try and is returned
			// unchanged, and null also returns null.
			s = s.substring(0, 1).toUpperCase() + s.substring(1);
		} catch (Exception e) {}
		return s;

	}

	public static boolean isSameDayOfMillis(long millis1, long millis2) {
		// Both arguments are date_added seconds, which is why they are multiplied by 1000 before
		// toDay. Pairs whose difference reaches MILLIS_IN_DAY are rejected first: 0 against
		// 100,000,000 returns false without any day comparison.
		long interval = millis1 - millis2;
		return interval < MILLIS_IN_DAY && interval > -1L * MILLIS_IN_DAY
				&& toDay(millis1*1000) == toDay(millis2*1000);
	}

	private static long toDay(long millis) {
		// Adds the zone offset in force at that instant, then divides by a day's millis to get a
		// local day number. With a +8 hour offset, 28,800,000 ms is added, moving a late-UTC
		// instant into the next local day.
		return (millis + TimeZone.getDefault().getOffset(millis))
				/ MILLIS_IN_DAY;
	}
    
	/**
	 * 以天为单位分割
	 */
	public static ArrayList<ArrayList<PhotoInfo>> SplitPhotoInfoListByDate(List<PhotoInfo> infos) {
		// Groups consecutive items whose date_added falls on the same local day, so the input must
		// already be date-sorted for each day to form one group. fromDate starts at 0, which makes
		// the first item open the first group.
		ArrayList<ArrayList<PhotoInfo>> resultlist = new ArrayList<ArrayList<PhotoInfo>>();
		ArrayList<PhotoInfo> rowlist = new ArrayList<PhotoInfo>();
		int rowIndex = -1;
		long fromDate = 0;
		for (int i = 0; i < infos.size(); i++) {
			long toDate = infos.get(i).date_added;
			
		    if(!isSameDayOfMillis(fromDate, toDate))
	        {
	            // rowIndex always equals resultlist.size() - 1 after this step, so the item goes
	            // into the group just opened or the current one.
	            rowIndex++;
	            resultlist.add(new ArrayList<PhotoInfo>());
	            fromDate = toDate;
	        }

		    if(rowIndex > -1 && resultlist.size() > 0)
		        resultlist.get(rowIndex).add(infos.get(i));

		}
		
		return resultlist;
	}

	/**
	 * 收集PhotoInfo 方便Adapter显示<br> 
	 * 
	 * **/
	public static ArrayList<PhotoInfo> collectPhotoInfos(boolean supportCamera, Context context, List<PhotoInfo> photoInfoList) {
		// Builds one flat list for a span-based grid, where index is the running sum of span
		// sizes. An entry in Gallery.iTypeItemList is inserted wherever index equals its position.
		// For empty input, the camera entry (when supported) comes first and then every type item
		// is added, whatever its position.
		ArrayList<PhotoInfo> retList = new ArrayList<PhotoInfo>();
		
		long preDate = 0;
		int index = 0;
		if(photoInfoList.isEmpty()) {
			if (supportCamera) {
				CameraTypeInfo cameraTypeInfo = new CameraTypeInfo();
				retList.add(index, cameraTypeInfo);
				index += cameraTypeInfo.getSpanSize();
			}
			for (AbstractTypeItem iTypeItem : Gallery.iTypeItemList) {
				PhotoInfo p = iTypeItem.createPhotoInfo();
				if(p != null) retList.add(p);
			}
		} else {
			for (PhotoInfo currentPhotoInfo : photoInfoList) {
				long nowDate = currentPhotoInfo.date_added;
			    // A new local day appends a date header before the photo. preDate starts at 0, so
			    // the first photo always opens a header.
			    if(!isSameDayOfMillis(preDate, nowDate)) {
			    	preDate = nowDate;
			    	PhotoDateInfo photoDateInfo = new PhotoDateInfo(nowDate);
	            	photoDateInfo.setTime(GalleryUtil.getInstance(context).getDateStrFromTime(nowDate * 1000));
	            	retList.add(photoDateInfo);
	            	index += photoDateInfo.getSpanSize();
			    	// The camera entry is added only when the running span is exactly 3 right
			    	// after a date header has been appended.
			    	if (index == 3 && supportCamera) {
			    		CameraTypeInfo cameraTypeInfo = new CameraTypeInfo();
	            		retList.add(cameraTypeInfo);
	            		index += cameraTypeInfo.getSpanSize();
			    	}
			    	for (AbstractTypeItem iTypeItem : Gallery.iTypeItemList) {
			    		if(index == iTypeItem.getPosition()) {
			    			PhotoInfo p = iTypeItem.createPhotoInfo();
			    			if(p != null) retList.add(p);
			    		}
			    	}
			    }
			    
			    retList.add(currentPhotoInfo);
			    index += currentPhotoInfo.getSpanSize();
			    for (AbstractTypeItem iTypeItem : Gallery.iTypeItemList) {
		    		if(index == iTypeItem.getPosition()) {
		    			PhotoInfo p = iTypeItem.createPhotoInfo();
		    			if(p != null) retList.add(p);
		    		}
		    	}
			}
			
			// Type items whose position is at or beyond the final span total are appended after
			// every photo.
			for (AbstractTypeItem iTypeItem : Gallery.iTypeItemList) {
				if(index <= iTypeItem.getPosition()) {
					PhotoInfo p = iTypeItem.createPhotoInfo();
					if(p != null) retList.add(p);
				}
			}
		}
		return retList;
	}
}
