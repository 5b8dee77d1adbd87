/*
 * Turns camera picture bytes and bitmaps into image files, under the public DCIM folder or at a
 * given path, after center-cropping them to an aspect ratio. calFinalPictureSize is the shared
 * size rule. dumpToFileWithScale, getScaleBmpFromData and the filter-engine job in
 * saveFilterToFile all ask it for the largest target size, and the bitmap paths then crop the
 * middle of the decoded picture to that size. saveFilterToFile hands its work to the camera view's
 * event queue and blocks the calling thread until that job notifies. Bitmaps made here are
 * recycled before returning, except the one getScaleBmpFromData returns, which the caller owns.
 */
package com.melnetor.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.melnetor.filter.FilterEngine;
import com.melnetor.selfie.AppConfig;
import com.melnetor.selfie.camera.CameraControlView;
import com.melnetor.selfie.setting.feedback.OnPictureTokenInfo;
import com.ixtanex.hz.selfportrait.util.Util;
import com.lanrovo.detect.R;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.share.utils.ToastUtil;
import com.cydelor.mediabridgelib.detect.DetectUtils;
import com.cydelor.watermark.Watermark;
import com.cydelor.watermark.WatermarkFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapSaveUtil {
	private static final String TAG = "BitmapSaveUtil";
	/**
	 * Root folder for saves. One device model, matched by its Models.getModel() string, uses a
	 * fixed secondary-storage path instead of the platform DCIM directory.
	 */
	public static final String DCIM = "Lenovo_A398t+".equals(Models.getModel()) ? "/storage/sdcard1/DCIM" : Environment.getExternalStoragePublicDirectory(
			Environment.DIRECTORY_DCIM).toString();

	/**
	 * Keeps a single file in the hidden DCIM/.olympic folder: the name saved last time in the
	 * OlympicPhotoSavePath preferences is deleted, and a name built from
	 * System.currentTimeMillis() replaces it. Returns the written file, or null when writing
	 * throws.
	 */
	public static File saveBitmap(Context context, Bitmap mBitmap) {
		Log.e(TAG, "保存图片");
		// 获取内置SD卡路径
		File file=new File(DCIM+"/.olympic");
		// If the folder cannot be made, the FileOutputStream below throws and the method returns
		// null.
		if(!file.exists()){
			file.mkdirs();
		}
	
		// 图片文件路径
		SharedPreferences 	mPref = context.getSharedPreferences("OlympicPhotoSavePath",
				Context.MODE_PRIVATE);
		String filename = mPref.getString("filename", "");
		if(!filename.equals("")){
			File oldFile = new File(DCIM+"/.olympic",filename+".jpg");
			if(oldFile.exists()){
				oldFile.delete();
			}
		}
		long systemTime = System.currentTimeMillis();
		// The new name is stored before the write, so after a failed write the preference names a
		// file that does not exist. The exists check on the next call covers that case.
		mPref.edit().putString("filename", systemTime+"").apply();
		File tempFile = new File(DCIM+"/.olympic",systemTime+".jpg");
		
		Log.v(TAG, tempFile.getAbsolutePath());
		try {
			if (tempFile.exists()) {
				tempFile.delete();
			}
			FileOutputStream os = new FileOutputStream(tempFile);

			// Encoded as PNG regardless of the .jpg name; the quality argument has no effect for
			// PNG.
			mBitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
			os.flush();
			os.close();
			Log.i(TAG, "已经保存");
		} catch (Exception e) {
			e.printStackTrace();
			tempFile = null;
		}
		return tempFile;
	}
	/**
	 * Applies the filter to the picture data, crops it to the given scale and writes it as JPEG.
	 * @param data
	 * @param filePath
	 * @return the bitmap that was written, already recycled
	 */
	public static Bitmap dumpToFileWithScale(byte data[], String filePath, float picScale) {
		FileOutputStream outputStream = null;
		// data-->bitmap
		Bitmap bitmap = null;
		// Decoding only the bounds gives a size without allocating pixels; that size is used when
		// the filtered bitmap is null.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		int bitmapWidth = options.outWidth;
		int bitmapHeigth = options.outHeight;
		Point finalPicSize = null;
		// When CommonHelper returns a filtered bitmap, its real size replaces the bounds size for
		// the crop math.
		Bitmap rotateBitmap = CommonHelper.getPictureWithFilter(data, bitmapWidth, bitmapHeigth, DetectUtils.IMAGE_ORIENT);
		if(rotateBitmap != null){
			bitmapWidth = rotateBitmap.getWidth();
			bitmapHeigth = rotateBitmap.getHeight();
		}
		finalPicSize = calFinalPictureSize(bitmapWidth, bitmapHeigth, picScale);
		int finalPicSizeWidth = finalPicSize.x;
		int finalPicSizeHeight = finalPicSize.y;
		// No crop when the size already matches, or when the target is larger than the source in
		// either dimension; the filtered bitmap is then written as is, and nothing is written if
		// it is null.
		if(bitmapWidth == finalPicSizeWidth && bitmapHeigth == finalPicSizeHeight){
			bitmap = rotateBitmap;
		}else if(bitmapWidth - finalPicSizeWidth < 0 || bitmapHeigth - finalPicSizeHeight < 0){
			bitmap = rotateBitmap;
		}else{
			LogUtils.d(TAG, "需要裁剪 : "+bitmapWidth+"*"+bitmapHeigth + ">>>>>>>>>>>>>>>"+finalPicSizeWidth + "*" + finalPicSizeHeight);
			// Center crop: 1920x1080 at scale 0.75 gives a target of 1440x1080, so the crop starts
			// at x = (1920-1440)/2 = 240, y = 0. The uncropped source is recycled right after.
			bitmap = Bitmap.createBitmap(rotateBitmap, (bitmapWidth-finalPicSizeWidth)/2, (bitmapHeigth-finalPicSizeHeight)/2, finalPicSizeWidth, finalPicSizeHeight);
			if(rotateBitmap != null && !rotateBitmap.isRecycled()){
				rotateBitmap.recycle();
			}
			if(bitmap != null){
				bitmapWidth = bitmap.getWidth();
				bitmapHeigth = bitmap.getHeight();
			}
		}
		// bitmap-->file
		if (bitmap != null) {
			try {
				outputStream = new FileOutputStream(filePath);
				// JPEG at quality 100. A write error is only printed, and the bitmap is still
				// recycled and returned.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
				outputStream.flush();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				Util.closeSilently(outputStream);
			}
		}

		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}

		return bitmap;
	}
	
	/***
	 * 计算最高的宽高
	 * @param outWidth
	 * @param outHeight
	 * @param picScale
	 */
	private static Point calFinalPictureSize(int outWidth, int outHeight, float picScale){
		//此Point对象为最大的宽高
		Point finalPicSize = null;
		// A zero scale or zero dimension returns the input size unchanged, which every caller
		// treats as no crop.
		if(picScale == 0 || outWidth == 0 || outHeight == 0){
			LogUtils.d(TAG, "calcViewPort param is error");
			finalPicSize = new Point(outWidth, outHeight);
		}else{
			
			//防止裁剪的尺寸超限
			int imageWidth = 0;
			int imageHeight = 0;
			
			// 取高为基准，算出宽
			int imageHeightTemp = (int) (outHeight/picScale);
			//需要剪裁，取宽为基准，算出高
			if(imageHeightTemp > outWidth){
				imageWidth = outWidth;
				
				imageHeightTemp = (int) (outWidth * picScale);
				imageHeight = imageHeightTemp;
			}else{
				imageHeight = outHeight;
				imageWidth = imageHeightTemp;
			}
			
			if (imageHeight > outHeight) {
				imageWidth = outWidth;
				imageHeight = outHeight;
			}
			
			// 宽高取4的倍数
			int x = 4;
			// Both sides are rounded down to a multiple of 4, so 1333 becomes 1332 and the result
			// can be slightly off the exact ratio.
			imageHeight = imageHeight/x*x;
			imageWidth = imageWidth/x*x;
			
			LogUtils.d(TAG, "picture size " + " 最高的宽高应该为 : "+imageWidth+"*"+imageHeight);
			finalPicSize = new Point(imageWidth, imageHeight);
			
		}
		return finalPicSize;
	}
	
	/**
	 * 将处理好的图片保存在文件中
	 * @param activity
	 * @param data
	 * @param dumpFile
	 * @param cameraView
	 * @return
	 */
	public static Point saveFilterToFile(final Activity activity, final byte[] data, final String dumpFile, final CameraControlView cameraView, final float picScale, final boolean enableSticker) {
		// Same as the full overload with the watermark turned off.
		return saveFilterToFile(activity, data, dumpFile, cameraView, picScale, enableSticker, false);
	}
	
	/**
	 * 将处理好的图片保存在文件中
	 * @param activity
	 * @param data
	 * @param dumpFile
	 * @param cameraView
	 * @return
	 */
	public static Point saveFilterToFile(final Activity activity, final byte[] data, final String dumpFile, final CameraControlView cameraView, final float picScale, final boolean enableSticker, final boolean setWatermark) {
		// The caller blocks until the queued event has finished and notified; it holds the
		// lock from before queueing, so the event cannot notify before the wait. If the wait is
		// interrupted or the event fails, the returned point may still be 0,0.
		final Object sync = new Object();
		// Written by the queued job and read after the wait; synchronizing on sync makes those
		// writes visible to the caller.
		final Point eventFinalSize = new Point();
		synchronized (sync) {
		cameraView.mFilterSurface.queueEvent(new Runnable() {
			@Override
			public void run() {
				try {
				FilterEngine filterEngine = new FilterEngine(activity.getApplication());
				filterEngine.setImage(data, cameraView.getBeauty());
				int imageWidth = filterEngine.getImageWidth();
				int imageHeight = filterEngine.getImageHeight();
				// The engine size is treated as landscape before sizing, so a 1080x1920 image is
				// sized as 1920x1080.
				if(filterEngine.getImageWidth() < filterEngine.getImageHeight()){
					imageWidth = filterEngine.getImageHeight();
					imageHeight = filterEngine.getImageWidth();
				}
				Point finalSize = calFinalPictureSize(imageWidth, imageHeight, picScale);
				// Stickers are laid out for the cropped final size, not the full image size.
				cameraView.setEngineSticker(filterEngine, finalSize.x, finalSize.y, enableSticker);
				// Save state is on only while process() runs, and is cleared before save().
				filterEngine.setSaveState(true, enableSticker);
				// No aspect is set for 0.75; any other scale, 0 included, is passed to the engine.
				if(picScale != 0.75){
					filterEngine.setAspect(picScale);
				}
				if(setWatermark){
					// A watermark index of 0 or less means none, and setWaterMark then receives
					// null.
					int watermark_pos =AppConfig.getInstance().getWaterMarkIndex();
					Watermark mark = watermark_pos > 0 ? getWaterMark():null;
					filterEngine.setWaterMark(mark);
				}
				filterEngine.process();
				filterEngine.setSaveState(false, false);
				// save() returns the written size, which becomes the caller's return value.
				Point savePoint =   filterEngine.save(dumpFile, null );
				eventFinalSize.x  =  savePoint.x;
				eventFinalSize.y  = savePoint.y;
				filterEngine.recycle();
				} finally {
				synchronized (sync) {
					sync.notify();
				}
				}
			}
		});
		try {
			sync.wait();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		}
		return eventFinalSize;
	}
	/**
	 * Returns the watermark at the AppConfig index from a freshly built factory list, or null for
	 * an index of 0 or less.
	 */
	public static Watermark getWaterMark() {
        int pos = AppConfig.getInstance().getWaterMarkIndex();
        Watermark mark = null;
        if(pos>0){
            mark = WatermarkFactory.createWatermarkList().get(pos);
        }
        return mark;
    }
	/**
	 * Decodes the picture and center-crops it to ratio, returning a bitmap the caller must
	 * recycle. An orientation of -1 lets CommonHelper choose the orientation; any other value goes
	 * to the decoder that does not rotate.
	 */
	public static Bitmap getScaleBmpFromData(byte data[],float ratio,int orientation){
		Bitmap nativebitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		int srcW = options.outWidth;
		int srcH = options.outHeight;
		int targetX = 0;
		int targetY = 0;
		if(orientation == -1){
			nativebitmap = CommonHelper.getPictureOrientation(data, srcW, srcH);
		}else{
			nativebitmap = CommonHelper.getPictureWithoutRotation(data, srcW, srcH,orientation);
		}	
		if(nativebitmap != null){
			srcW = nativebitmap.getWidth();
			srcH = nativebitmap.getHeight();
		}
		Point viewport;
		// With automatic orientation, a portrait result is sized as landscape and then swapped.
		// 1080x1920 at 0.75 sizes as 1440x1080, so the target is 1080x1440 and the crop starts at
		// y = 240.
		if(orientation == -1 && srcW < srcH){
			// 按横向计算后交换宽高
			viewport = calFinalPictureSize(srcH,srcW,ratio);
			targetX = viewport.y;
			targetY = viewport.x;
		}else{
			viewport = calFinalPictureSize(srcW,srcH,ratio);
			targetX = viewport.x;
			targetY = viewport.y;
		}
	
		Bitmap bitmap = null;
		if(srcW == targetX && srcH == targetY){
			bitmap = nativebitmap;
		}else if(srcW - targetX < 0 || srcH - targetY < 0){
			bitmap = nativebitmap;
		}else{
			LogUtils.d(TAG, "需要裁剪 : "+srcW+"*"+srcH + ">>>>>>>>>>>>>>>"+targetX + "*" + targetY);
			bitmap = Bitmap.createBitmap(nativebitmap, (srcW-targetX)/2, (srcH-targetY)/2, targetX, targetY);
			if(nativebitmap != null && !nativebitmap.isRecycled()){
				nativebitmap.recycle();
			}
			if(bitmap != null){
				srcW = bitmap.getWidth();
				srcH = bitmap.getHeight();
			}
		}	
		
		return bitmap;	
	}
	/**
	 * Saves the auto-oriented, cropped picture as JPEG at path. Only when enableSticker is true is
	 * it added to the media store and its path recorded in OnPictureTokenInfo, which gives the
	 * returned Uri. Otherwise, and on any failure, null comes back, with a short toast when saving
	 * fails.
	 */
	public static Uri saveOriginPic(Context context,byte data[],String path,float picScale,boolean enableSticker){

		Bitmap scaleBitmap = null;
		Uri result = null;
		try {
			scaleBitmap = getScaleBmpFromData(data, picScale,-1);
			if(scaleBitmap!= null){
				try {
					if(!saveBmp(scaleBitmap, path)){
						ToastUtil.showShortToast(context, R.string.file_save_failed);
					}else if(enableSticker){
						result = StorageUtil.addImage(context.getContentResolver(), path, System.currentTimeMillis(), scaleBitmap.getByteCount());
					     OnPictureTokenInfo.getInstance(context.getApplicationContext()).setSourcePictureTokenPath(path);
					}
				} catch (Exception e) {
					ToastUtil.showShortToast(context, R.string.file_save_failed);
				}
			
			}else{
				ToastUtil.showShortToast(context, R.string.file_save_failed);
			}
		} catch (Exception e) {
		    e.printStackTrace();
		}finally{
			// The bitmap is recycled in every case, so it never outlives this call.
			if(scaleBitmap!=null&&!scaleBitmap.isRecycled()){
				scaleBitmap.recycle();
			}
		}	
		
		return result;
	}
    
	/**
	 * Writes bmp as JPEG at quality 90. Returns true once the stream is flushed and closed, and
	 * false on a file-not-found or I/O error.
	 */
	public  static  boolean saveBmp(Bitmap bmp ,String fileName){
		File file =new File(fileName);
		try {
			FileOutputStream fos =new FileOutputStream(file);
			bmp.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			fos.flush();
			fos.close();
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} 
		catch (IOException e){
			e.printStackTrace();
		}
		return false;
	}

}
