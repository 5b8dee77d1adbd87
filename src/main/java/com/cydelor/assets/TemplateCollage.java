/*
 * Loads a collage template from config.json under mRoot and serves its layout and image files. The
 * first getter calls loadConfig, which picks between two JSON formats by the "version" key and
 * fills cell rects, cover rects, cover and mask file names and an optional covers_full map. The
 * create methods turn root-relative names into bitmaps through createBitmap. getTitle and getDesc
 * strip known path prefixes from mRoot. getThumbnail builds a state list whose pressed and
 * selected states show the thumbnail with a gradient frame.
 */
package com.cydelor.assets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;

import com.melnetor.util.DensityUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TemplateCollage extends TemplateEncrypt{

	private static final String CONFIG_FILE = "config.json";
	private double mAspectRatio = 0;
	/**
	 * mCells also serves as the loaded flag checked by loadConfig.
	 */
	private RectF[] mCells = null;
	private String[] mCovers = null;
	private String[] mMasks = null;
	/**
	 * Same rects as mCells unless an old-format config supplies "coversrect".
	 */
	private RectF[] mCoversRect = null;
	private String[] mEmojis = null;
	/**
	 * Maps a file name, relative to mRoot, to its rect; it stays null when covers_full is absent
	 * or empty.
	 */
	private Map<String,RectF> mMapCoversFull = null;
	private boolean mCellsEqualsCovers = true;
	
	public TemplateCollage(Context context, String root) {
		super(context, root);
	}

	/**
	 * 获取宽高比
	 * @return
	 */
	public double getAspectRatio(){
		loadConfig();
		return mAspectRatio;
	}
	
	/**
	 * 获取某一个图片的宽高比
	 * @param index
	 * @return
	 */
	public double getAspectRatio(int index){
		loadConfig();
		// Width over height of one cell rect, e.g. a cell 0,0 to 0.5,1 gives 0.5; -1 when no cells
		// are loaded.
		return mCells==null?-1:mCells[index].width()/mCells[index].height();
	}
	
	/**
	 * 获取cell 的个数
	 * @return
	 */
	public int getCellsCount() {
		loadConfig();
		return mCells==null?-1:mCells.length;
	}
	
	/**
	 * 获取cells 
	 * @return
	 */
	public RectF[] getCells(){
		loadConfig();
		return mCells;
	}

	public RectF[] getCoversRect(){
		loadConfig();
		return mCoversRect;
	}
	
	/**
	 * 获取模板mask 数据
	 * @return
	 */
	public String[] getMask(){
		loadConfig();
		return mMasks;
	}
	
	public String getMask(int index){
		loadConfig();
		return mMasks[index];
	}
	
	public Map<String,RectF> getCoversFulls(){
		loadConfig();
		return mMapCoversFull;
	}
	
	/**
	 * 是否有mask
	 * @return
	 */
	public boolean hasMask(){
		loadConfig();
		// In the new format mCovers is always allocated, so this returns true once loading
		// succeeds; in the old format it needs a "covers" array.
		return mCovers != null;
	}
	

	
	/**
	 * cell 区域是否与 cover 区域相同
	 * @return
	 */
	public boolean IsCellsEqualsCovers(){
		// Does not call loadConfig, so it reports true until the config has been loaded.
		return mCellsEqualsCovers;
	}
	
	/**
	 * Does not call loadConfig, so it returns null unless a getter loaded the config first. For
	 * covers a.png, b.png, a.png, index 2 shares index 0's bitmap; entries with empty names stay
	 * null.
	 */
	public Bitmap[] createCovers(){
		Bitmap[] masks = null;
		
		if(mCovers != null){
			int len = mCovers.length;
			masks = new Bitmap[len];
			
			for (int i = 0; i < len; i++) {
				// reuse the bitmap of an earlier cell with the same cover
				for (int j = 0; j < i; j++) {
					if(mCovers[i].equals(mCovers[j])){
						masks[i] = masks[j];
					}
				}
				
				if(masks[i] == null){
					masks[i] = createCellCover(i);
				}
			}
		}
		
		return masks;
	}
	
	/**
	 * 此方法会重复创建Bitmap
	 * @param index
	 * @return
	 */
	public Bitmap createCellCover(int index)
	{
		loadConfig();
		Bitmap mask = null;
		// An empty cover name means the cell has no cover bitmap.
		if(mCovers != null && !mCovers[index].isEmpty()){
			String filePath = mRoot+"/"+mCovers[index];
			mask = createBitmap(filePath);
		}
		return mask;
	}
	
	public Bitmap createCoverFull(String key)
	{
		loadConfig();
		Bitmap coverFull = null;
		// The key is a file name under mRoot; it only loads when the template declared
		// covers_full.
		if(mMapCoversFull != null && !TextUtils.isEmpty(key)){
			String filePath = mRoot+"/"+key;
			coverFull = createBitmap(filePath);
		}
		return coverFull;
	}

	public Bitmap createMask(int index)
	{
		loadConfig();
		Bitmap mask = null;
		// Old-format configs never set mMasks, so this returns null for them.
		if(mMasks != null && !TextUtils.isEmpty(mMasks[index])){
			String filePath = mRoot+"/"+mMasks[index];
			mask = createBitmap(filePath);
		}
		return mask;
	}
	
	/**
	 * 创建与显示模板中的cell 效果相同的小图
	 * @param index
	 * @return
	 */
	public Bitmap createCellThumb(int index) {
		// Loads cell<index>.png from the template, e.g. index 2 gives cell2.png, without reading
		// the config.
		return createBitmapScaledByDPI("cell"+index+".png");
	}
	
	public String[] getEmojis() {
		loadConfig();
		return mEmojis;
	}
	
	/**
	 * 初始化模板
	 */
	private synchronized void loadConfig() {
		// A null root or unreadable text leaves mCells null, so the next call tries again.
		if (mRoot != null && mCells == null) {
			
			String config_str = readText(CONFIG_FILE);
			if (config_str != null) {
				try {
					JSONObject json = new JSONObject(config_str);
					// A "version" key means cells are objects with named edges and per-cell files;
					// otherwise cells are plain [left, top, right, bottom] arrays.
					boolean newconf = json.has("version");
					if(newconf)
						loadNewConfig(json);
					else
						loadOldConfig(json);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
		}

	}

	private void loadNewConfig(JSONObject json) throws JSONException 
	{
		if(json == null)
			return ;
		
		mAspectRatio = json.getDouble("aspect_ratio");
		JSONArray array = json.getJSONArray("cells");
		
		
		JSONObject cellObject = null;
		int size = array.length();
		mCells = new RectF[size];
		mCoversRect = new RectF[size];
		mCovers = new String[size];
		mMasks = new String[size];
		mCellsEqualsCovers = true;
		
		for (int i = 0; i < size; i++) {
			cellObject = array.getJSONObject(i);
			mCells[i] = new RectF();
			mCells[i].left = (float)cellObject.getDouble("left");
			mCells[i].top = (float)cellObject.getDouble("top");
			mCells[i].right = (float)cellObject.getDouble("right");
			mCells[i].bottom = (float)cellObject.getDouble("bottom");

			
			mCoversRect[i] = new RectF();
			mCoversRect[i].set(mCells[i].left, mCells[i].top, mCells[i].right, mCells[i].bottom);
			// "covers" is required for each cell; a missing key throws JSONException.
			mCovers[i] = cellObject.getString("covers");
			if(cellObject.has("mask"))
				mMasks[i] = cellObject.getString("mask");
		}
		
		if(json.has("covers_full"))
		{
			JSONObject jsonCovers = json.getJSONObject("covers_full");
			if(jsonCovers.length()>0){
				mMapCoversFull = new HashMap<String,RectF>();
				Iterator<String> it = jsonCovers.keys();
				if(it!=null){
					while(it.hasNext()){
						String key = it.next();
						JSONObject coverObj = jsonCovers.getJSONObject(key);
						float l = (float)coverObj.getDouble("left");
						float t = (float)coverObj.getDouble("top");
						float r = (float)coverObj.getDouble("right");
						float b = (float)coverObj.getDouble("bottom");
						mMapCoversFull.put(key,new RectF(l,t,r,b));
					}
				}
			}
		}
	}
	
	/**
	 * The "covers" and "coversrect" arrays are read by cell index up to the cells count, so each
	 * needs at least as many entries as "cells".
	 */
	private void loadOldConfig(JSONObject json) throws JSONException{
		if(json == null)
			return ;
		
		mAspectRatio = json.getDouble("aspect_ratio");
		JSONArray array = json.getJSONArray("cells");
		JSONArray arrayCellCoord = null;
		
		int size = array.length();
		mCells = new RectF[size];
		mCoversRect = new RectF[size];
		mCellsEqualsCovers = true;
		for (int i = 0; i < size; i++) {
			arrayCellCoord = array.getJSONArray(i);
			mCells[i] = new RectF();
			mCells[i].left = (float)arrayCellCoord.getDouble(0);
			mCells[i].top = (float)arrayCellCoord.getDouble(1);
			mCells[i].right = (float)arrayCellCoord.getDouble(2);
			mCells[i].bottom = (float)arrayCellCoord.getDouble(3);
			
			mCoversRect[i] = new RectF();
			mCoversRect[i].set(mCells[i].left, mCells[i].top, mCells[i].right, mCells[i].bottom);
		}
		
		if(json.has("covers")){
			array = json.getJSONArray("covers");
			mCovers = new String[size];
			
			for (int i = 0; i < size; i++) {
				mCovers[i] = array.getString(i);
			}
		}
		
		if(json.has("coversrect")){
			array = json.getJSONArray("coversrect");
			JSONArray arr = null;
			for (int i = 0; i < size; i++) {
				arr = array.getJSONArray(i);
				mCoversRect[i].left = (float) arr.getDouble(0);
				mCoversRect[i].top = (float) arr.getDouble(1);
				mCoversRect[i].right = (float) arr.getDouble(2);
				mCoversRect[i].bottom = (float) arr.getDouble(3);
			}
			// Only here do covers get their own rects, so IsCellsEqualsCovers turns false.
			mCellsEqualsCovers = false;
		}
		
		if(json.has("covers_full"))
		{
			JSONObject jsonCovers = json.getJSONObject("covers_full");
			if(jsonCovers.length()>0){
				mMapCoversFull = new HashMap<String,RectF>();
				Iterator<String> it = jsonCovers.keys();
				if(it!=null){
					while(it.hasNext()){
						String key = it.next();
						JSONObject coverObj = jsonCovers.getJSONObject(key);
						float l = (float)coverObj.getDouble("left");
						float t = (float)coverObj.getDouble("top");
						float r = (float)coverObj.getDouble("right");
						float b = (float)coverObj.getDouble("bottom");
						mMapCoversFull.put(key,new RectF(l,t,r,b));
					}
				}
			}
		}
		
	}

	public boolean isLock() {
		return false;
	}

	public boolean isResourceFileDeleted() 
	{
		if(mRoot == null)
			return true;
		
		// Only absolute paths count; asset roots such as collage/... never report deleted. A
		// folder path counts as deleted only when neither it nor its thumb.png exists.
		return mRoot.startsWith("/") && !new File(mRoot).exists() && !new File(mRoot+"/thumb.png").exists();
	}

	public String getDesc() 
	{
		// Strips the app's new_collage_list folder, e.g. <files>/new_collage_list/abc gives abc;
		// other roots are returned whole.
		String startStr = mContext.getFilesDir().getAbsolutePath() + "/new_collage_list/";

		if (mRoot.startsWith(startStr)) {
			int len = startStr.length();
			return mRoot.substring(len);
		}
		else {
			return mRoot;
		}
	}

	/**
	 * Strips either the downloaded-list prefix or the collage/ asset prefix; any other root gives
	 * null.
	 */
	public String getTitle() {
		int len = -1;
		String title = null;
		
		if(mRoot != null){
			String mark = mContext.getFilesDir().getAbsolutePath() + "/new_collage_list/";
			if (mRoot.startsWith(mark)) {
				try{
					len = mRoot.length();
					title = mRoot.substring(mark.length(), len);
				}catch(Exception e){}
			}
			else if (mRoot.startsWith("collage/")) {
				try{
					len = mRoot.length();
					title = mRoot.substring("collage/".length(), len);
				}catch(Exception e){}
			}
	
		}
		
		return title;
	}
	
	
	@Override
	public StateListDrawable getThumbnail(){
		Bitmap bmp = createBitmapScaledByDPI("thumb.png");
		//if error, try 'jpg'
		if(null == bmp){
			bmp = createBitmapScaledByDPI("thumb.jpg");
		}
		Bitmap bmpPressed = createBitmapPressedByBmp(bmp);
		
		StateListDrawable sld = new StateListDrawable();
		BitmapDrawable db = new BitmapDrawable(mContext.getResources(), bmp);
		// Pressed and selected share one framed bitmap; the empty state set is added last because
		// a StateListDrawable uses the first state that matches.
		sld.addState(new int[]{android.R.attr.state_pressed}, new BitmapDrawable(mContext.getResources(), bmpPressed));
		sld.addState(new int[]{android.R.attr.state_selected}, new BitmapDrawable(mContext.getResources(), bmpPressed));
		sld.addState(new int[]{}, db);
		
		return sld;
	}
	
	@Override 
	public Bitmap createBitmapPressedByBmp(Bitmap bmp){
		if(bmp==null||bmp.isRecycled()){
			return bmp;
		}
		
		int width = bmp.getWidth();
		int height = bmp.getHeight();
		// The frame width is 3dp converted to pixels.
		int margin = DensityUtil.dip2px(mContext, 3);
		
		// Draws into a new bitmap, so the thumbnail passed in is not changed.
		Bitmap pressedBmp = Bitmap.createBitmap(width,height,Bitmap.Config.ARGB_4444);
		Canvas c = new Canvas(pressedBmp);
		c.drawBitmap(bmp, 0, 0, null);
		
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		Shader shader = new LinearGradient(0,0, width, height, Color.parseColor("#ff6d5a"), Color.parseColor("#fd5ec5"), 
				Shader.TileMode.MIRROR);
		paint.setShader(shader);
		
		c.save();
		// paint only a gradient frame of width margin around the thumbnail
		c.clipRect(0,0,width,height);
		// The DIFFERENCE clip removes the inner rect, so with 100x100 and a 6px margin only a 6px
		// band around the edge gets the gradient.
		c.clipRect(margin,margin,width-margin,height-margin, Region.Op.DIFFERENCE);
		c.drawRect(0,0,width,height, paint);
		
		c.restore();
		
		return pressedBmp;
	}

}
