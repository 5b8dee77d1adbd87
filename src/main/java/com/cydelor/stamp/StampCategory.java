/*
 * Describes one stamp category rooted at a folder or asset path. It lazily loads its name and
 * stamp list from a config.json holding a "name" and a "list" of sub-paths. getName, getStamps,
 * isLocalStampsInvalid and getStampUrl all call loadConfig first, so the shared stamps list is
 * filled on demand and then reused. getStampUrl also reads the url file, pairing each line with
 * the stamp at the same index. Shop flags come from an attached ResourceInfo and default to false
 * or 0 when none is set.
 */
package com.cydelor.stamp;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;

import com.melnetor.base.ResourceInfo;
import com.melnetor.util.CommonUtil;
import com.melnetor.util.LogUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StampCategory extends TemplateEncrypt {

	private static final String LIST_FILE = "config.json";
	public static final String URL_LIST_FILE = "url";
	/**
	 * Null or empty means not loaded; loadConfig skips reloading only while this holds entries.
	 */
	protected ArrayList<Stamp> stamps = null;
	protected String name = null;
	private String mThumbNetUrl;
	private int mResId;
	
	private String mPackageNetUrl;
	
	private String mTipsImageUrl;
	private boolean isYunStamp = false;

	private ResourceInfo mShopResourcePackageV2 = null;

	/**
	 * One url per line of the url file; line i belongs to stamps.get(i).
	 */
	private List<String> mStampUrlList= new ArrayList<String>();

	public StampCategory(Context context, String root) {
		super(context, root);
	}

	public boolean isYunStamp() {
		return isYunStamp;
	}

	public void setYunStamp(boolean isYunStamp) {
		this.isYunStamp = isYunStamp;
	}

	public void setShopResourcePackageV2(ResourceInfo shopResourcePackage) {
		this.mShopResourcePackageV2 = shopResourcePackage;
	}

	public ResourceInfo getShopResourcePackageV2() {
		return mShopResourcePackageV2;
	}

	/**
	 * Each shop flag here returns false, or 0 for the shop type, when no ResourceInfo is attached,
	 * so callers need no null check.
	 */
	public boolean isRecommended() {
		return mShopResourcePackageV2 == null ? false : mShopResourcePackageV2.isRecommended();
	}

	public boolean isNewTag() {
		return mShopResourcePackageV2 == null ? false : mShopResourcePackageV2.isNewTag();
	}

	public boolean isHotTag() {
		return mShopResourcePackageV2 == null ? false : mShopResourcePackageV2.isHotTag();
	}

	public boolean isResourceLocked() {
		return mShopResourcePackageV2 == null ? false : mShopResourcePackageV2.isResourceLocked();
	}

	public boolean isResourceConsumption() {
		return mShopResourcePackageV2 == null ? false : mShopResourcePackageV2.isResourceConsumption();
	}

	public int getShopType() {
		return mShopResourcePackageV2 == null ? 0 : mShopResourcePackageV2.getShoptype();
	}
	
	/**
	 * Synchronized so concurrent getters do not build the list twice. A missing or unparsable
	 * config is swallowed, so the list stays empty or keeps the entries parsed before the failure.
	 * An empty list is retried on the next call. Entry paths are joined to the root, e.g. root
	 * "stamps/emojis" and entry "a" give "stamps/emojis/a".
	 */
	protected synchronized void loadConfig() {
		if (stamps != null && stamps.size() > 0) {
			return ;
		}

		LogUtil.startLogTime("loadConfig");
		String config = readConfigFile(LIST_FILE);
		stamps = new ArrayList<Stamp>();
		
		try {
			JSONObject object = new JSONObject(config);
			name = transformName(object.getString("name"));
			JSONArray list = object.getJSONArray("list");
			int count = list.length();
			for (int i = 0; i < count; ++ i) {
				String path = list.getString(i);
				Stamp stamp = new Stamp(context, mRoot + "/" + path);
				stamps.add(stamp);
			}
		} catch (Exception e) {
		}
		LogUtil.stopLogTime("loadConfig");
	}
	
	protected String transformName(String name) {
		return name;
	}
	
	public String getName() {
		loadConfig();
		return name;
	}

	public void setName(String name) {
		this.name=name;
	}
	
	public ArrayList<Stamp> getStamps() {
		loadConfig();
		return stamps;
	}
	
	public String getmTipsImageUrl() {
		return mTipsImageUrl;
	}

	public void setmTipsImageUrl(String mTipsImageUrl) {
		this.mTipsImageUrl = mTipsImageUrl;
	}

	public String getThumbNetUrl() {
		return mThumbNetUrl;
	}
	
	public void setThumbNetUrl(String url) {
		mThumbNetUrl = url;
	}
	
	public String getPackageNetUrl() {
		return mPackageNetUrl;
	}
	
	public void setPackageNetUrl(String url) {
		mPackageNetUrl = url;
	}
	
	public int getResId() {
		return mResId;
	}

	public void setResId(int resId) {
		mResId = resId;
	}
	
	/**
	 * Clearing the list gets loadConfig past its early return, so config.json is parsed again.
	 */
	public void reload() {
		stamps = null;
		loadConfig();
	}
	
	/**
	 * Tries Template's cached, density-scaled thumb.png first; a null result or an exception falls
	 * through to loadThumbFile.
	 */
	@Override
	public Bitmap getThumbnail() {
		Bitmap bitmap = null;
		
		try {
			if ((bitmap = super.getThumbnail()) != null) {
				return bitmap;
			}
		} catch (Exception e) {
			
		}
		
		bitmap = loadThumbFile();
		return bitmap;
	}
	
	/**
	 * Opens mRoot/thumb.png only as a file, never as an asset. It scales the image from 320 dpi to
	 * the device density, so on a 480 dpi screen a 100 px wide image decodes at 150 px. Any
	 * failure returns null.
	 */
	protected Bitmap loadThumbFile() {
		Bitmap bitmap = null;
		String name = "/thumb.png";
		String filename = mRoot + name;
		InputStream is = null;
		
		try {
			is = new FileInputStream(filename);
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
	
	/**
	 * Returns the whole file as a string, or null when it cannot be opened. A path starting with
	 * "/" is tried on disk first; if that fails, or if the path is relative, the same path is
	 * tried in the app assets.
	 */
	protected String readConfigFile(String configName) {
		String content = null;
		String filename = mRoot + "/" + configName;
		
		InputStreamReader reader = null;
		InputStream is = null;

		try {
			if (is == null && filename.startsWith("/")) {
				FileInputStream inputStream = null;
				try {
					inputStream = new FileInputStream(filename);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				is = inputStream;
			}
			if (is == null) {
				try {
					is = context.getAssets().open(filename);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (is == null) {
				return content;
			}
			
			reader = new InputStreamReader(is);
			StringBuilder builder = new StringBuilder();
			char buffer[] = new char[512];
			int len;
			while ((len = reader.read(buffer)) > 0) {
				builder.append(buffer, 0, len);
			}
			content = builder.toString();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			CommonUtil.closeSilently(reader);
			CommonUtil.closeSilently(is);
		}
		
		return content;
	}
	
	/**
	 * Reports invalid only when the config yields no stamps and no url file exists beside it;
	 * either one is enough to count as valid.
	 */
	public boolean isLocalStampsInvalid() {
		loadConfig();
		
		File file = new File(mRoot + "/" + URL_LIST_FILE);
		if ((stamps != null && stamps.size() > 0) || file.exists()) {
			return false;
		}
		
		return true;
	}
	
	public static final String SP_STAMP_DETAIL_KEY = "stamp_detail_update";
	/**
	 * For each non-zero id, returns true whenever the stored day-of-month differs from today's,
	 * and saves today's under "stamp_detail_update_<id>". Example: day "07" parses to 7, so a
	 * stored 6 or the -1 first-call default returns true and saves 7; later calls that day return
	 * false.
	 */
	public boolean isNeedUpdate(Context context,int id) {
		if (id == 0) {
			return false;
		}
		int lasttime = 0;
		int curDate = Integer.valueOf(new SimpleDateFormat("dd").format(new Date(System.currentTimeMillis())));
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		lasttime = preferences.getInt(SP_STAMP_DETAIL_KEY + "_" + id, -1);
		if (curDate != lasttime) {
			editor.putInt(SP_STAMP_DETAIL_KEY + "_" + id, curDate);
			editor.apply();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Finds the url by position: the stamp's index in the list, matched by Template.equals on the
	 * root path, selects the same line of the url file. An absent stamp gives index -1 and a short
	 * url file gives an out-of-range index; both exceptions are swallowed and null is returned.
	 */
	public String getStampUrl(Stamp stamp) {
		loadConfig();
		loadStampUrls();

		String url = null;
		try {
			url = mStampUrlList.get(stamps.indexOf(stamp));
		} catch (Exception e) {

		}
		return url;
	}
	/**
	 * Fills the list once; a missing or empty file leaves it empty, so the next call reads again.
	 */
	private void loadStampUrls() {
		if (mStampUrlList != null && mStampUrlList.size() > 0) {
			return;
		}
		try {
			String filename = mRoot + "/" + URL_LIST_FILE;
			File f = new File(filename);
			BufferedReader br = new BufferedReader(new FileReader(f));
			String line;
			while ((line = br.readLine()) != null) {
				mStampUrlList.add(line);
			}
		} catch (Exception e) {
		}
	}
}
