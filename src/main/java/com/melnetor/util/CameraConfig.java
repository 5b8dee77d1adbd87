/*
 * Stores camera screen settings in the private camera_config_pref preferences, through one
 * process-wide instance that keeps the context from its first getInstance call. The preferences
 * are opened lazily by whichever accessor runs first. Every setter writes with apply, so getters
 * see the value at once while the disk write happens later. The last filter is saved preferably as
 * its path, and is turned back into a position in a combined list with favorites first and then
 * all filters, so the choice survives changes in list order.
 */
package com.melnetor.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.melnetor.filter.Filter;
import com.melnetor.filter.FilterFactory;

import java.util.List;

public class CameraConfig {
	
	private static final String KEY_LAST_FILTER_INDEX = "lastFilterIndex";
	private static final String KEY_LAST_FILTER_PATH = "lastFilterPath";
	private static final String KEY_LAST_COLLAGE_INDEX = "lastCollageIndex";
	private static final String KEY_IS_TOUCH_CAPTURE = "isTouchCapture";
	private static final String KEY_DELAY_CAPTURE_TIMER = "delayCaptureTimer";
	private static final String KEY_BEAUTY_LEVEL = "beautyLevel";
	private static final String KEY_FILTER_ITEM_TXT_COLOR = "filterItemTextColor";
	
	private static final String SP_NAME = "camera_config_pref";
	private static CameraConfig cameraConfig = null;
	private Context context;
	private SharedPreferences mPref = null;
	private CameraConfig(Context context) {
		this.context = context;
	}
	
	/**
	 * Later calls return the first instance and ignore their context argument.
	 */
	public static CameraConfig getInstance(Context context) {
		if (null == cameraConfig) {
			cameraConfig = new CameraConfig(context);
		}
		
		return cameraConfig;
	}
	
	private void setPreferenceBooleanValue(String key, boolean value) {
		if (null == mPref) {
			mPref = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		}
		
		SharedPreferences.Editor editor = mPref.edit();
		editor.putBoolean(key, value);
		editor.apply();
	}
	
	private void setPreferenceIntegerValue(String key, int value) {
		if (null == mPref) {
			mPref = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		}
		
		SharedPreferences.Editor editor = mPref.edit();
		editor.putInt(key, value);
		editor.apply();
	}
	
	private void setPreferenceStringValue(String key, String value) {
		if (null == mPref) {
			mPref = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		}
		
		SharedPreferences.Editor editor = mPref.edit();
		editor.putString(key, value);
		editor.apply();
	}
	/**
	 * 真实存储的索引
	 * */
	public int getLastFilterIndex() {
		if (null == mPref) {
			mPref = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		}
		int index = 0;
		// A saved path wins; the integer index applies only when the path is missing or matches no
		// filter.
		String path = mPref.getString(KEY_LAST_FILTER_PATH, null);
		if(path != null){
			index = getFilterIndex(path, FilterFactory.getFavoriteFilters(),FilterFactory.getFilters());
			if(index != -1){
				return index;
			}
		}
		index = mPref.getInt(KEY_LAST_FILTER_INDEX, 0);
		// A stored index at or past 2 + the favorites count is shifted up by 2: with 3 favorites,
		// a stored 5 reads back as 7 while a stored 4 stays 4. Negative values read as 0.
		if(index >= 2 + FilterFactory.getFavoriteFilters().size()){
			index += 2;
		}
		return index >= 0 ? index : 0;
	}
	
	/**
	 * Gives the position of the saved path within the full filter list only, offset by the
	 * favorites count: with 3 favorites and a match at 2, it returns 5. Returns -1 when no path is
	 * saved or the path matches nothing.
	 */
	public int getLastFilterIndexInNormalList() {
		if (null == mPref) {
			mPref = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		}
		int index = -1;
		String path = mPref.getString(KEY_LAST_FILTER_PATH, null);
		if(!TextUtils.isEmpty(path)){
			int local_index = getFilterIndex(path,  null, FilterFactory.getFilters());
			if(local_index != -1){
				index = FilterFactory.getFavoriteFilters().size()+local_index;
			}
		}
		return index;
	}
	
	/**
	 * 通过path取得要显示的index
	 * @param path
	 * @param fa
	 * @param fl
	 * @return
	 */
	 public int getFilterIndex(String path,List<Filter> fa,List<Filter> fl){
		 // Favorites are searched first, so a path present in both lists resolves to its favorites
		 // position. A match in the normal list is offset by the favorites count. -1 means no
		 // match or a null path.
		 if(path != null ){
			 if(fa != null){
				 for(int i = 0 ;i< fa.size();i++){
					 if(fa.get(i).getPath().equals(path)){
						 return i ;
					 }
				 }
			 }
			 if(fl != null){
				 for(int i = 0;i<fl.size();i++){
					 if(fl.get(i).getPath().equals(path)){
						 return i + (fa==null?0:fa.size());
					 }
				 }
			 }
		 }
		 return -1;
	 }
	 
	 /**
	  * Inverse of getFilterIndex: indexes below the favorites count select a favorite, the next
	  * fl.size() indexes select from fl, and anything else gives null.
	  */
	 public Filter getFilter(int index,List<Filter> fa,List<Filter> fl){
		 if(fa != null && index >=0  && index < fa.size() ){
			 return fa.get(index);
		 }else if(index >= fa.size() && index < (fa.size() + fl.size())){
			 return fl.get(index - fa.size());
		 }
		 return null;
	 }

	
	/**
	 * save the real index 
	 * @param index
	 */
	public void setLastFilterIndex(int index) {
		if (index < 0) {
			index = 0;
		}
		
		// An index that resolves to a filter is saved only as that filter's path. Otherwise the
		// raw index is saved, and any earlier path stays in place and is still read first.
		Filter filter = getFilter(index, FilterFactory.getFavoriteFilters(),FilterFactory.getFilters());
		if(filter != null){
			setPreferenceStringValue(KEY_LAST_FILTER_PATH, filter.getPath());
		}else{
			setPreferenceIntegerValue(KEY_LAST_FILTER_INDEX, index);
		}
		
	}
	
	public int getLastCollageIndex() {
		if (null == mPref) {
			mPref = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		}
		int index = mPref.getInt(KEY_LAST_COLLAGE_INDEX, 0);
		return index;
	}
	
	public void setLastCollageIndex(int index) {
		if (index < 0) {
			index = 0;
		}
		setPreferenceIntegerValue(KEY_LAST_COLLAGE_INDEX, index);
	}
	
	public boolean getIsTouchCapture() {
		if (null == mPref) {
			mPref = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		}
		return mPref.getBoolean(KEY_IS_TOUCH_CAPTURE, false);
	}
	
	public void setIsTouchCapture(boolean value) {
		setPreferenceBooleanValue(KEY_IS_TOUCH_CAPTURE, value);
	}
	
	public int getDelayCaptureTimer() {
		if (null == mPref) {
			mPref = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		}
		return mPref.getInt(KEY_DELAY_CAPTURE_TIMER, 0);
	}
	
	public void setDelayCaptureTimer(int second) {
		setPreferenceIntegerValue(KEY_DELAY_CAPTURE_TIMER, second);
	}
	
	public int getBeautyLevel() {
		if (null == mPref) {
			mPref = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		}
		// Defaults to level 2 when never set.
		return mPref.getInt(KEY_BEAUTY_LEVEL, 2);
	}
	
	public void setBeautyLevel(int level) {
		setPreferenceIntegerValue(KEY_BEAUTY_LEVEL, level);
	}
	
	public boolean getIsFilterItemTextColor() {
		if (null == mPref) {
			mPref = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		}
		return mPref.getBoolean(KEY_FILTER_ITEM_TXT_COLOR, false);
	}
	
	public void setFilterItemTextColor(boolean value) {
		setPreferenceBooleanValue(KEY_FILTER_ITEM_TXT_COLOR, value);
	}
}
