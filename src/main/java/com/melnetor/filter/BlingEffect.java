/*
 * Controls a native effect through an integer handle. initialize_bling creates the handle for a
 * size and color type. process_bling and save_mask work on that handle, and uninitialize_bling
 * passes it to native_destroy. Every call after initialize_bling therefore depends on it having
 * run first.
 */
package com.melnetor.filter;

public class BlingEffect{
	public static final int COLOR_TYPE_CLOSE  = -1;	
	public static final int COLOR_TYPE_GOLD  = 0;
	public static final int COLOR_TYPE_ORIGIN = 1;
	public static final int COLOR_TYPE_MULTI = 2;
	public static final String PATH_TYPE_GOLD = "filters/bling/Gold";
	public static final String PATH_TYPE_ORIGIN = "filters/bling/Origin";
	public static final String PATH_TYPE_MULTI = "filters/bling/Multi";
	
	public static final int BACK_CAMERA_STAR=50;
	public static final int FRONT_CAMERA_STAR=55;
	
	/**
	 * Static and mutable, so all instances share it. process_bling reads it again on each call, so
	 * a change takes effect on the next call.
	 */
	public static  int STAR_NUM=50;
	public static boolean SAVE_MASK=false;
		
	static {
        System.loadLibrary("filterengine");
    }
	
	private int mWidth;
	private int mHeight;
	private int mHandle = 0;
	public void initialize_bling(int width,int height, int type){
		mHandle = native_create(width, height, type);
		mWidth = width;
		mHeight = height;
	}
	
	public int getWidth(){
		return mWidth;
	}
	public int getHeight(){
		return mHeight;
	}
	public void uninitialize_bling(){
		native_destroy(mHandle);
	}
	
	public void process_bling(int textureID, int mergeTextureID){
		native_process(mHandle, textureID, mergeTextureID,STAR_NUM);
	}
	public void save_mask(){
		// The flag is cleared before the native save runs. Each time SAVE_MASK is set, one later
		// save_mask call does a single save.
		if(SAVE_MASK){
			SAVE_MASK=false;
			native_save(mHandle);
		}
		
	}
	
	private static native int native_create(int width, int height, int type);
	private static native void native_destroy(int handle);
	private static native void native_process(int handle, int srcTextureID, int mergeTextureID,int BASE_DOT_NUM);	
	private static native void native_save(int handle);
	
}
