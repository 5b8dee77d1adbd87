/*
 * Holds the app's process-wide settings in one lazily created instance: in-memory flags, screen
 * sizes and lists shared between screens, plus many getters and setters over the private
 * preferences file named by SP_NAME. Most preference accessors open that file into mPref on first
 * use through appContext, so appContext must be assigned before any of them runs. Reads go through
 * mPref, while writes pass the same file name to SharedPreferencesUtil.put. Several checks compare
 * a stored number with the installed version code to detect the first run after an update, and a
 * few one-shot getters flip their flag as they return it. initAdSdk registers ad keys and the
 * country before starting the ad SDK.
 */
package com.melnetor.selfie;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.util.SparseArray;

import com.melnetor.util.CommonConfig;
import com.melnetor.util.CompatibilityUtil;
import com.melnetor.util.LocationManager;
import com.melnetor.util.SharedPreferencesUtil;
import com.cydelor.ad.AdSdk;

import java.util.ArrayList;
import java.util.Locale;

public class AppConfig {
	/**
	 * Shared by the mPref reads and the SharedPreferencesUtil writes; changing it leaves every
	 * value saved under the old name unreachable.
	 */
	private static final String SP_NAME = "config_pref";

	// sp key
	public static final String SP_KEY_VERSION_SHORTCUT_GALLERY = "SP_KEY_VERSION_SHORTCUT_GALLERY";
	public static final String SP_KEY_LOAD_WATERMARK = "load_watermark";
	public static final String SP_KEY_WATERMARK_INDEX = "watermark_index";
	public static final String SP_KEY_SHOP_NEW = "shop_AAA_new";
	public static final String SP_KEY_COLLAGE_NEW = "collage_new";
	public static final String SP_KEY_FILTER_NEW = "filter_new";
	public static final String SP_KEY_PUSH_OPEN = "set_push_open";
	public static final String SP_KEY_VOTE_ANIMATION_NEW = "vote_animation_new";
	public static final String SP_KEY_CAMERA_TOP_MORE = "camera_top_more";
	public static final String SP_KEY_ADCANCE_EDITOR_NEW = "adedit_new";
	public static final String SP_KEY_HELP_CAMERA = "help_camera";
	public static final String SP_KEY_HOME_PAGER_POINT_GUIDE = "sp_key_home_pager_point_guide";
	public static final String SP_KEY_HOME_PAGER_PARTICLE_GUIDE = "sp_key_home_pager_particle_guide";
	//CollageFrame new tag
	public static final String SP_KEY_SETTING_CAPTURE_FRAME = "setting_capture_frame";
	public static final String SP_KEY_COLLAGE_HOME_NEW_ICON = "setting_home_new_icon2";

	//realtime new tag
	public static final String SP_KEY_HOME_CHALLENGE_NEW = "home_challenge_new";
	public static final String SP_KEY_SET_MIRROR_NEW = "set_mirror_new";
	public static final String SP_KEY_SETTING_FASTSELFIE_NEW_ITEM = "setting_fastselfie_new_item";
	public static final String SP_KEY_SETTING_REALTIME_NEW_ITEM = "setting_realtime_new_item";

	//Make up new tag
	public static final String SP_KEY_HALLOWMAS_ACTION_NEW_ICON = "hallowmas_action_new_icon";
	public static final String SP_KEY_MAKEUP_HOME_NEW_ICON = "makeup_home_new_icon2";
	public static final String SP_KEY_MKCAMERA_GUIDE_FIRST = "mkcamera_guide_first";
	public static final String SP_KEY_MAKEUP_USE_INDEX_PRE = "makeup_item_index_pre";

	//Setting
	public static final String SP_KEY_SAVE_ORIGIN = "save_origin_image";
	public static final String SP_KEY_SETTING_HOME_OPEN = "setting_home_open";

	//shop edit unclock function
	public static final String SP_KEY_GOOGLE_INAPP_OBJ = "sp_key_google_inapp_obj";
	public static final String SP_KEY_INAPP_PURCHASELIST = "sp_key_inapp_purchaselist";
	//shop edit unclock function-end

	public static final String SP_KEY_HOME_PAGER_HOT_TIP_POS = "sp_key_home_pager_hot_tip_pos";

	public static final String SP_KEY_SET_WATERMARSK = "set_watermark";
	public static final String SP_KEY_SET_MIRROR = "set_mirror";
	public static final String SP_KEY_SET_FASTSELFIE = "set_fastselfie";
	public static final String SP_KEY_FIRST_BRIGHT_TIPS = "sp_key_first_bright_tips";
	public static final String SP_KEY_MAINEDITOR_STAMP_NEW_RES_TAG = "sp_key_editor_stamp_new_res_tag_mainact";
	public static final String SP_KEY_SHOP_NEW_RES_TAG = "sp_key_shop_new_res_tag_mainact";
	public static final String SP_KEY_SHOP_NEW_RES_SHOW = "sp_key_shop_new_res_tag_hasshow";
	public static final String SP_KEY_SHOP_NEW_RES_REQUESTTIME = "sp_key_shop_new_res_tag_requesttime";

	//start channel ads anima
	public static final String START_CHANNEL_ANIM = "start_channel_anim";

	//fast selfie
	public static final String SP_KEY_CURRENT_DATA = "key_current_data";
	public static final String SP_KEY_SET_CURRENTTIME = "set_current_time";
	public static final String SP_KEY_SET_OLYMPIC = "set_olympic";
	public static final String SP_KEY_SET_OLYMPIC_EVENT_NEW = "set_olympic_event_new";
	public static final String SP_KEY_SET_REALTIMEEFFECT = "set_realtimeeffect";

	public static final String SP_KEY_VALENTINE_CAMERA_PAGE_ENTRY = "sp_key_valentinecamerapageentry";
	public static final String SP_KEY_VALENTINE_DIALOG_ENTRY = "sp_key_valentinedlgentry";

	private static final String KEY_CAMERA_DELAYTIME = "camera_delay_time_key";
	private static final String KEY_CAMERA_FLASH = "camera_flash_key";
	private static final String KEY_TOUCH_SCREEN = "camera_touch_screen_key";
	
	public static final String SP_KEY_SWITCH_SOCIAL = "sp_key_social_switch";
	public static final String SP_KEY_SWITCH_EDITOR = "sp_key_editor_switch";
	public static final String KEY_MAKEUP_HELP_VIEW = "key_makeup_help_view";
	public static final String KEY_MAKEUP_GUIDE_VIEW = "key_makeup_guide_view";
	public static final String SP_KEY_POINT_VIP_ADS = "sp_key_point_vip_ads";
	public static final String SP_KEY_VIP_ADS = "sp_key_vip_ads";
	public static final String SP_KEY_LOGIC_IN_APP_TIME = "sp_key_logic_in_app_time";
	public static final String SP_KEY_HOME_PAGE_SYNCSUBINFO = "sp_key_homepage_syncsubinfo";


	public static final String TOTAL_LAUNCH_COUNT = "TotalLaunchCount";
	public static final String TOTAL_LAUNCH_DAY_COUNT = "TotalLaunchDayCount";
	public static final String TOTAL_CAPTURE_COUNT = "TotalCaptureCount";
	public static String RES_TEST_PATH;
	public static String RES_PATH;
	public static final String STICKER_TEST_NAME = "StickerTest";
    public static final String STICKER_DIR_NAME = "Sticker";
	
	//Sticker count for enter every day
	public static final String LaunchCount = "launchCountIn7days";
	public static final String LimitCount = "limitlaunchlength";
	public static final String LastLaunchTime = "lastlaunchtime";
	public static final String LAST_LAUNCH_TIME = "LastLaunchTime";
	
	//Filter count for enter last time
	public static final String FilterLaunchCount = "launchFilterCount";
	public static final String FilterLaunchCountByDay = "launchFilterCountByDay";
	public static final String LastFilterLaunchTime = "lastFilterLaunchTime";
	
	//Filter screenshots share
	public static final String FilterShareUnlock = "filterShareToUnlock";
	
	//CollageUnlock
	public static final String CollageUnlock = "isCollageUnlocked";
	public static final String CollageFacebookShareUnLock = "isCollageFaceBookUnlocked";
	
	//Like app
	public static final String LikeApp = "likeapp20151130";
	public static final String ClickOk = "likeappOk";
	
	public static final String PACKAGE_NAME = "best.sweet.selfie";
	public static final String PAY_AD_INTENTACTION = "com.melnetor.selfie.pay.for.ad.success";
	public static final String FROM_TYPE = "from_type";
	/**
	 * The single instance, created by getInstance on its first call.
	 */
	private static AppConfig mAppConfig = null;

	public int mBottomMenuHeight;
	public int screenWidth;
	public int screenHeight;

	private int viewHeight;
	/**
	 * Kept in memory only, so its contents are lost when the process ends.
	 */
	private ArrayList<Uri> mReturnUriList = new ArrayList<Uri>();
	public boolean isSupportFalsh = false;
	public int mScreenW = 0;
	public int mScreenH = 0;
	public boolean isMainActivtyAlive = false;

	public boolean changeToPersonalWkList = false;
	public LocationManager mLocationManager = null;
	public boolean isFromHome = false;// 标记是否从首页的按钮进入的拍照界面
	public Context appContext = null;
	/**
	 * Stays null until the first accessor that needs it opens the file; any accessor can be the
	 * first, which is why each one repeats the null check.
	 */
	private SharedPreferences mPref = null;
	private String versionName = null;
    /**
     * Holds -1 until getVersionInfo succeeds; after a failed lookup it keeps whatever value it had
     * before.
     */
    private int versionCode = -1;

	public static final int MODE_START_NORMALLY = 1; // 正常启动
	public static final int MODE_START_FROM_OTHER_APP = 2; // 通过其他应用启动
	/**
	 * Kept in memory only; nothing here saves it to preferences.
	 */
	private int startMode = 1; // 默认为1

	public int mFilterIndex = 1;
	public String mCountry = null;
	public String mSavePath = null;
	public boolean isHaveWaterMarker = true;
	public boolean isFirstStartWaterAnim = false;
	private boolean isMakeupOpen = true;
	public boolean isStartCapture = false;
	public boolean mBoolAlreadyInitSdk = false;
	public boolean mBoolAlreadyInitPushRegCountryId = false;
	private boolean isUseFilterResFromShop = false;
	
	/**
	 * Read once in the constructor, so a locale change while the process lives is not reflected
	 * here or in mCountry.
	 */
	public final String mLanguage;

	static {
		// Runs once, when the class is first loaded, before any instance exists.
		RES_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static AppConfig getInstance() {
		if (mAppConfig == null) {
			mAppConfig = new AppConfig();
		}
		return mAppConfig;
	}
	
	public void setMakeUpOpen(boolean isOpen){
		this.isMakeupOpen = isOpen;
	}
	
	public boolean getMakeUpOpend(){
		return this.isMakeupOpen;
	}

	/**
	 * Private, so getInstance is the only way to obtain an instance.
	 */
	private AppConfig() {
		super();
		this.mLanguage = Locale.getDefault().getLanguage();
		this.mCountry = Locale.getDefault().getCountry();
	}
	
	/**
	 * mCountry comes from the default locale at construction; only the exact string "TR" gives
	 * true, and a null country gives false.
	 */
	public boolean isTRCountry(){
		if(mCountry == null){
			return false;
		}
		return mCountry.equals("TR");
	}

	/**
	 * mPref is opened here only so later reads can use it; the write itself goes through
	 * SharedPreferencesUtil with the same file name.
	 */
	public void setPreferenceValue(String key, boolean value) {
		if (mPref == null) {
			mPref = appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		}
		SharedPreferencesUtil.put(appContext, SP_NAME, key, value);
	}

	public void setPreferenceValue(String key, long value) {
		if (mPref == null) {
			mPref = appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		}
		SharedPreferencesUtil.put(appContext, SP_NAME, key, value);
	}
	
	public void setPreferenceValue(String key, float value) {
		if (mPref == null) {
			mPref = appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		}
		SharedPreferencesUtil.put(appContext, SP_NAME, key, value);
	}

	public void setPreferenceValue(String key, String value) {
		if (mPref == null) {
			mPref = appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		}
		SharedPreferencesUtil.put(appContext, SP_NAME, key, value);
	}

	/**
	 * Returns defaultValue when the key has never been written.
	 */
	public String getPreferenceValue(final String key, String defaultValue) {
		if (mPref == null) {
			mPref = appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		}
		return mPref.getString(key, defaultValue);
	}

	/**
	 * Reads true until some caller stores false under SP_KEY_SETTING_REALTIME_NEW_ITEM.
	 */
	public boolean getSettingRealTimeBeautyItemNewValue() {
		if (mPref == null) {
			mPref = appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		}
		return mPref.getBoolean(SP_KEY_SETTING_REALTIME_NEW_ITEM, true);
	}
	
	// returns the stored count and saves it incremented by one
	public int getPreference(final String key) {
		if (mPref == null) {
			mPref = appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		}
		// Example: with 4 stored it returns 4 and saves 5; with the key absent it returns 0 and
		// saves 1.
		int value = mPref.getInt(key, 0);
		SharedPreferences.Editor editor =  mPref.edit();
		editor.putInt(key, value + 1);
		// apply updates the in-memory copy at once and writes to disk in the background, so the
		// next call already sees the new count.
		editor.apply();
		return value;
	}
	

	public int getPreferenceValue(final String key, int defaultValue) {
		if (mPref == null) {
			mPref = appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		}
		return mPref.getInt(key, defaultValue);
	}

    public float getPreferenceValue(String key, float defaultValue) {
        if (mPref == null) {
            mPref = appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        }
        return mPref.getFloat(key, defaultValue);
    }

    public long getPreferenceValue(String key, long defaultValue) {
        if (mPref == null) {
            mPref = appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        }
        return mPref.getLong(key, defaultValue);
    }

    /**
     * Reads any boolean key and falls back to true when the key is absent.
     */
    public boolean getUser(final String key) {
		if (mPref == null) {
			mPref = appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		}
		return mPref.getBoolean(key, true);
	}

	/**
	 * Gives an empty string when no time has been saved under SP_KEY_SET_CURRENTTIME.
	 */
	public String getPreferenceDate() {
		if (mPref == null) {
			mPref = appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		}
		return mPref.getString(SP_KEY_SET_CURRENTTIME, "");
	}

	public int getPreferenceOlympic() {
		if (mPref == null) {
			mPref = appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		}
		// Falls back to 1 when nothing is stored.
		return mPref.getInt(SP_KEY_SET_OLYMPIC, 1);
	}

	public void setPreferenceValue(String key, int value) {
		if (mPref == null) {
			mPref = appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		}
		SharedPreferencesUtil.put(appContext, SP_NAME, key, value);
	}

	public boolean getWaterMakerValue() {
		if (mPref == null) {
			mPref = appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		}
		// When the channel check passes, the watermark defaults to off; otherwise it defaults to
		// on. A stored value always wins over the default.
		boolean defaultValue = CompatibilityUtil.isToBChannel(appContext) ? false : true;
		return mPref.getBoolean(SP_KEY_SET_WATERMARSK, defaultValue);
	}

	public boolean getMirrorValue() {
		if (mPref == null) {
			mPref = appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		}
		boolean defaultValue = CompatibilityUtil.isToBChannel(appContext) ? false : true;
		return mPref.getBoolean(SP_KEY_SET_MIRROR, defaultValue);
	}

	public boolean getFastSelfieValue() {
		if (mPref == null) {
			mPref = appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		}
		// Both branches yield false, so fast selfie defaults to off whatever the channel check
		// returns.
		boolean defaultValue = CompatibilityUtil.isToBChannel(appContext) ? false : false;
		return mPref.getBoolean(SP_KEY_SET_FASTSELFIE, defaultValue);
	}

	public boolean getHomeNewIconChallengeValue() {
		if (mPref == null) {
			mPref = appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		}
		return mPref.getBoolean(SP_KEY_HOME_CHALLENGE_NEW, true);
	}


	public boolean getMirrorNewFlag() {
		if (mPref == null) {
			mPref = appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		}
		return mPref.getBoolean(SP_KEY_SET_MIRROR_NEW, true);
	}

	public int getWaterMarkIndex() {
		if (mPref == null) {
			mPref = appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		}
		// Index 1 is the default before any index is stored.
		return mPref.getInt(SP_KEY_WATERMARK_INDEX, 1);
	}

	public void setWaterMarkIndex(int index) {
		if (mPref == null) {
			mPref = appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		}
		SharedPreferencesUtil.put(appContext, SP_NAME, SP_KEY_WATERMARK_INDEX, index);
	}

	public void setPreferenceBooleanValue(String key, boolean value) {
		if (mPref == null) {
			mPref = appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		}
		SharedPreferencesUtil.put(appContext, SP_NAME, key, value);
	}

	public boolean getPreferenceBooleanValue(final String key) {
		if (mPref == null) {
			mPref = appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		}
		// Unlike the two-argument overload, this one falls back to true.
		return mPref.getBoolean(key, true);
	}

	public boolean getPreferenceBooleanValue(final String key, boolean defaultValue) {
		if (mPref == null) {
			mPref = appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		}
		return mPref.getBoolean(key, defaultValue);
	}

	public boolean getWaterMarkFirstLoad() {
		if (mPref == null) {
			mPref = appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		}
		// One-shot: the first call reads true and stores false, so every later call returns false.
		boolean value = mPref.getBoolean(SP_KEY_LOAD_WATERMARK, true);
		if (value) {
			SharedPreferences.Editor editor =  mPref.edit();
			editor.putBoolean(SP_KEY_LOAD_WATERMARK, false);
			editor.apply();
		}
		return value;
	}

	public void saveMakeUpItemIndex(String str) {
		if (mPref == null) {
			mPref = appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		}
		// The string is stored as given; getMakeUpItemIndex returns "" until this has been called.
		SharedPreferencesUtil.put(appContext, SP_NAME, SP_KEY_MAKEUP_USE_INDEX_PRE, str);
	}
	
	public String getMakeUpItemIndex() {
		if (mPref == null) {
			mPref = appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		}
		return mPref.getString(SP_KEY_MAKEUP_USE_INDEX_PRE, "");
	}

	public boolean getSaveOriginImageValue() {
		if (mPref == null) {
			mPref = appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		}
		// The original is not saved unless the setting has been stored as true.
		return mPref.getBoolean(SP_KEY_SAVE_ORIGIN, false);
	}

	public boolean getSettingHomeOpenValue() {
		if (mPref == null) {
			mPref = appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		}
		return mPref.getBoolean(SP_KEY_SETTING_HOME_OPEN, true);
	}

	public boolean getSettingCaptureFrameValue() {
		if (mPref == null) {
			mPref = appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		}
		// Defaults to false, unlike most flags in this class.
		return mPref.getBoolean(SP_KEY_SETTING_CAPTURE_FRAME, false);
	}

	public boolean getCollageIconHomeNewValue() {
		if (mPref == null) {
			mPref = appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		}
		return mPref.getBoolean(SP_KEY_COLLAGE_HOME_NEW_ICON, true);
	}

	public boolean getStartChannelAnimValue() {
		if (mPref == null) {
			mPref = appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		}
		return mPref.getBoolean(START_CHANNEL_ANIM, true);
	}

	public boolean getSettingFastSelfieItemNewValue() {
		if (mPref == null) {
			mPref = appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		}
		return mPref.getBoolean(SP_KEY_SETTING_FASTSELFIE_NEW_ITEM, true);
	}

	public boolean getHallowmasActionNewValue() {
		if (mPref == null) {
			mPref = appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		}
		return mPref.getBoolean(SP_KEY_HALLOWMAS_ACTION_NEW_ICON, true);
	}

	public boolean getHomeMakeupNewValue() {
		if (mPref == null) {
			mPref = appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		}
		return mPref.getBoolean(SP_KEY_MAKEUP_HOME_NEW_ICON, true);
	}

	public boolean isFirstLoadWithAutoChanged(String str) {
		if (mPref == null) {
			mPref = appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		}
		// Missing keys count as a first load; the flag is cleared only when it was still true,
		// which avoids a redundant write.
		boolean state = mPref.getBoolean(str, true);
		if (state) {
			SharedPreferencesUtil.put(appContext, SP_NAME, str, false);
		}
		return state;
	}

	public boolean isFirstLoadAfterUpdate(String key) {
		// Example: with nothing saved the read gives 0; an installed code of 12 differs, so it
		// returns true and stores 12, and the next call reads 12 and returns false.
		boolean result = false;

		if (mPref == null) {
			mPref = appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		}

		int saveVersion = mPref.getInt(key, 0);
		if (getVersionCode() != saveVersion) {
			result = true;
			SharedPreferencesUtil.put(appContext, SP_NAME, key, getVersionCode());
		}

		return result;
	}

	public boolean isFirstLoadAfterUpdateLikeApp(String key) {
		boolean result = false;
		if (mPref == null) {
			mPref = appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		}
		// Saved under the key with "LikeApp" appended, as a version-name string, so it does not
		// collide with the int stored under the plain key.
		String saveVersion = mPref.getString(key + "LikeApp", "");
		// getVersionCode refreshes versionName before it is used on the next line.
		String tmpVn = "." + getVersionCode();
		// Removes every occurrence of "." followed by the version code. If the name ends with that
		// suffix, the rest is compared, so a new code with an unchanged name does not count as an
		// update.
		String newVn = versionName.replace(tmpVn, "");

		if (!newVn.equals(saveVersion)) {
			result = true;
            SharedPreferencesUtil.put(appContext, SP_NAME, key + "LikeApp", newVn);
        }

		return result;
	}

	public boolean isFeatureUsedAfterUpdate(String key) {
		boolean result = false;
		// Compared with ==, so only a key given as the SP_KEY_FILTER_NEW constant itself is
		// checked; any other key returns false.
		if(key == SP_KEY_FILTER_NEW){
			
			if (mPref == null) {
				mPref = appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
			}

			// Nothing is written here: the result stays true until useFeature stores the current
			// code under the same key.
			int saveVersion = mPref.getInt(key, 0);
			if (getVersionCode() != saveVersion) {
				result = true;
			}
			
		}

		return result;
	}

	public boolean isOlympicEventNew() {
		if (mPref == null) {
			mPref = appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		}
		return mPref.getBoolean(SP_KEY_SET_OLYMPIC_EVENT_NEW, true);
	}

	/**
	 * Stores the current version code under the key, so isFeatureUsedAfterUpdate and
	 * isFirstLoadAfterUpdate return false for that key until the installed code changes.
	 */
	public void useFeature(String key) {
		if (mPref == null) {
			mPref = appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		}
		SharedPreferencesUtil.put(appContext, SP_NAME, key, getVersionCode());
	}

	/**
	 * Queries PackageManager on every call instead of caching, and also refreshes versionName.
	 */
	public int getVersionCode(){
		getVersionInfo();
		return versionCode;
	}
	
	private void getVersionInfo() {
		PackageManager manager = appContext.getPackageManager();
		try {
			PackageInfo info = manager.getPackageInfo(appContext.getPackageName(), 0);
			versionCode = info.versionCode;
			versionName = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return;
		}
	}

	public void setStartMode(int mode) {
		startMode = mode;
	}

	public int getStartMode() {
		return startMode;
	}

	/**
	 * Entries accumulate until clearReturnUri is called; duplicates are kept.
	 */
	public void addReturnUri(Uri uri) {
		mReturnUriList.add(uri);
	}

	public void clearReturnUri() {
		mReturnUriList.clear();
	}

	/**
	 * Returns the live list rather than a copy, so changes made by a caller alter the shared
	 * state.
	 */
	public ArrayList<Uri> getReturnUriList() {
		return mReturnUriList;
	}

	public void saveRotateDegree(int cameraId, float degree) {
		if (mPref == null) {
			mPref = appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		}
		// Adds to the stored angle and wraps it. For example, 270 stored plus 180 gives 450 % 360
		// = 90. The float remainder keeps the sign, so 0 plus -90 stores -90.
		degree = (getRotateDegree(cameraId) + degree) % 360;
		SharedPreferencesUtil.put(appContext, SP_NAME, "camera_rotate_degree_" + cameraId, degree);
	}

	public float getRotateDegree(int cameraId) {
		if (mPref == null) {
			mPref = appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		}
		// One angle per camera id, keyed "camera_rotate_degree_" plus the id, defaulting to 0.
		return mPref.getFloat("camera_rotate_degree_" + cameraId, 0);
	}

	public boolean getRealTimeEffectValue() {
		if (mPref == null) {
			mPref = appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		}
		return mPref.getBoolean(SP_KEY_SET_REALTIMEEFFECT, true);
	}

	public boolean getPushValue() {
		if (mPref == null) {
			mPref = appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		}
		return mPref.getBoolean(SP_KEY_PUSH_OPEN, true);
	}

	public String getPath() {
		if (mPref == null) {
			mPref = appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		}
		// The key "path" has no constant; an empty string comes back when nothing is stored.
		return mPref.getString("path", "");
	}

	public boolean getVoteAnimationValue() {
		if (mPref == null) {
			mPref = appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		}
		return mPref.getBoolean(SP_KEY_VOTE_ANIMATION_NEW, true);
	}

	public int getType() {
		if (mPref == null) {
			mPref = appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		}
		// Reads the int stored under FROM_TYPE, or 0 when absent.
		return mPref.getInt(FROM_TYPE, 0);
	}

	public boolean getCameraTopMoreValue() {
		if (mPref == null) {
			mPref = appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		}
		// Same channel-dependent default as the watermark and mirror settings.
		boolean defaultValue = CompatibilityUtil.isToBChannel(appContext) ? false : true;
		return mPref.getBoolean(SP_KEY_CAMERA_TOP_MORE, defaultValue);
	}

	public boolean getTodayMainFlashAdLoaded(final String source) {
		if (mPref == null) {
			mPref = appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		}
		// The key is the source plus "_MAINAD" with no date part, so once set it stays true until
		// something writes false under that key.
		return mPref.getBoolean(source + "_MAINAD", false);
	}

	public void setTodayMainFlashAdLoadedTrue(String source) {
		if (mPref == null) {
			mPref = appContext.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		}
		SharedPreferencesUtil.put(appContext, SP_NAME, source + "_MAINAD", true);
	}

	public void initAdSdk(Activity act, boolean debug) {
		// Keys are registered per numeric slot before init is called; some slots are given null.
		AdSdk.getInstance().setAdAppKey(7, null);
		AdSdk.getInstance().setAdAppKey(10, "YOUR_AD_APP_KEY_10");
		AdSdk.getInstance().setAdAppKey(9, "YOUR_ADMOB_APP_ID");
		AdSdk.getInstance().setAdAppKey(32, "YOUR_AD_APP_KEY_32");
		AdSdk.getInstance().setAdAppKey(41, null);
		AdSdk.getInstance().setAdAppKey(15, "YOUR_AD_APP_KEY_15");

		//country code
		AdSdk.getInstance().setCounty(CommonConfig.getInstance(act.getApplicationContext()).getCountryCode());
		//Sdk init
		AdSdk.getInstance().init(act.getApplication());
		// Debug
		AdSdk.setDebug(debug);
	}

	public boolean isVipAds() {
		// Either stored flag is enough; both default to false.
		return getPreferenceBooleanValue(SP_KEY_VIP_ADS, false) || isPointVipAds();
	}
	public void setVipAds(boolean isvip) {
		setPreferenceBooleanValue(SP_KEY_VIP_ADS, isvip);
	}
	public boolean isPointVipAds() {
		return getPreferenceBooleanValue(SP_KEY_POINT_VIP_ADS, false);
	}
	public void setPointVipAds(boolean isvip) {
		setPreferenceBooleanValue(SP_KEY_POINT_VIP_ADS, isvip);
	}

	public int getLogicInAppTime() {
		// The key ends in the version code, so every new version starts counting from 0.
		return getPreferenceValue(SP_KEY_LOGIC_IN_APP_TIME+"_"+getVersionCode(), 0);
	}
	public void setLogicInAppTime(int insertTime) {
		setPreferenceValue(SP_KEY_LOGIC_IN_APP_TIME+"_"+getVersionCode(), insertTime);
	}

	public void setUseFilterResFromShop(boolean isUseFilterResFromShop) {
		this.isUseFilterResFromShop = isUseFilterResFromShop;
	}
	
	// returns the flag and resets it
	public boolean isUseFilterResFromShop(){
		// A second call returns false until setUseFilterResFromShop sets the flag again.
		boolean isUse = this.isUseFilterResFromShop;
		this.isUseFilterResFromShop = false;
		
		return isUse;
	}

	public static String getResourcePurchaseLockSpkey() {
		// Fixed key string, exposed statically so callers need no instance.
		return "sp_key_respurchasedlg180415";
	}
	public  void setViewHeight(Context context, int height) {
		// Updates the cached value and the stored copy; uses the passed context rather than
		// appContext.
		viewHeight = height;
		SharedPreferencesUtil.put(context, SP_NAME, "view_height", viewHeight);
	}
	public int  getViewHeight(Context context) {
		// Zero means "not yet loaded", so a stored 0 is read again on every call.
		if(viewHeight == 0) {
			// The stored value is cast to Integer, with 0 as the default.
			viewHeight = (Integer) SharedPreferencesUtil.get(context, SP_NAME,"view_height", 0);
		}
		return viewHeight;
	}
	
	/**
	 * The editor's picture, by its editor key, handed to the face-point screen.
	 */
	public SparseArray<Bitmap> mSparseEditorBmp = new SparseArray<Bitmap>();

	/**
	 * True the first time it is asked for this key, then false.
	 */
	public boolean isFirstLoad(String key) {
		// Shares its keys with isFirstLoadWithAutoChanged, so calling either one clears the flag
		// for both.
		return isFirstLoadWithAutoChanged(key);
	}

	/**
	 * Whether a sticker category of the shop still counts as new; it does until it is opened.
	 */
	public boolean getStampShopNewFlag(String resId) {
		// Keys are "stamp_shop_new_" plus the resource id; an unknown id counts as new.
		return getPreferenceBooleanValue("stamp_shop_new_" + resId, true);
	}

	public void setStampShopNewFlag(String resId, boolean isNew) {
		// Writing false is what stops getStampShopNewFlag from reporting this category as new.
		setPreferenceBooleanValue("stamp_shop_new_" + resId, isNew);
	}

	/**
	 * Whether the sticker category shows its "new" mark.
	 */
	public boolean getNewIconCount(String resId) {
		// Defaults to false, so the mark shows only after setNewIcon stores true; the key prefix
		// "stamp_new_icon_" is separate from the shop flag's.
		return getPreferenceBooleanValue("stamp_new_icon_" + resId, false);
	}

	public void setNewIcon(String resId, boolean show) {
		setPreferenceBooleanValue("stamp_new_icon_" + resId, show);
	}
}
