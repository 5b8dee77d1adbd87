/*
 * Caches sticker-server data in app-private SharedPreferences through one shared instance: scene,
 * particle and per-scene sticker lists as JSON strings, plus several long timestamps. init must
 * receive a Context first. On the first run it wipes the cache, then a background thread fills an
 * empty cache from bundled asset JSON. A separate preferences file holds the one-shot clear flag,
 * so clearing the cache leaves that flag in place. Preferences open lazily, and getters fall back
 * to "" or 0 when no Context is available.
 */
package com.cydelor.sticker.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.melnetor.core.ObjectPool;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cydelor.common.storage.Storage;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.sticker.server.response.Scene;
import com.cydelor.sticker.server.response.Sticker;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

public class CacheUtil {
    private static final String SP_NAME_SWITCH = "sticker_server_switch";
    private static final String SP_NAME = "sticker_server_config";
    private static final String SP_KEY_SAVE_SCENE_LIST = "list_scene_json";
    private static final String SP_KEY_SCENE_PREF = "scene_time_stamp_";
    private static final String SP_KEY_SAVE_PARTICLE_LIST = "list_particle_json";
    private static final String SP_KEY_SAVE_STICKER_LIST_PRE = "list_sticker_json_";
    private static final String SP_KEY_REQUEST_SCENE_TIME_STAMP = "request_scene_time_stamp";
    private static final String SP_KEY_STICKER_NEW_TIME_STAMP = "request_sticker_new_time_stamp";
    private static final String SP_KEY_PARTICLE_NEW_TIME_STAMP = "request_particle_time_stamp";
    private static final String SP_KEY_CLEAR_CACHE_SWITCH = "clear_cache_switch";
    private static final String TAG = "CacheUtil";
    /**
     * Scene-id suffix for the default sticker list, so its key is "list_sticker_json_-1000" in the
     * same file as real scene lists.
     */
    private static final int DEFAULT_SENCEID = -1000;

    private Context mContext;
    /**
     * Opened lazily by getPref; stays null while no Context can be found, which is why every
     * accessor checks it.
     */
    private SharedPreferences mPref = null;
    /**
     * Kept in "sticker_server_switch" rather than the main file, so clearStickerCache's clear()
     * cannot reset the flag and retrigger the wipe.
     */
    private SharedPreferences mPrefFlag = null;

    /**
     * Holder idiom: _instance is built when Singleton is first loaded, on the first getInstance
     * call, and JVM class initialisation makes that creation thread-safe.
     */
    private static class Singleton {
        private static CacheUtil _instance = new CacheUtil();
    }

    public static CacheUtil getInstance() {
        return Singleton._instance;
    }

    /**
     * The flag reads true until setClearCacheFlag writes false, so the wipe runs once per
     * preferences lifetime. Clearing before resetCacheUtil leaves the scene list empty, which
     * makes the seeding thread refill it from assets.
     */
    public void init(Context context) {
        mContext = context;
        if (getClearCacheFlag()) {
            setClearCacheFlag();
            // Passes null for the "sticker" list in Storage alongside the preferences wipe.
            Storage.getStorage(getContext()).putList("sticker", null);
            clearStickerCache();
        }
        resetCacheUtil();
    }

    /**
     * Falls back to the ObjectPool app context, so the accessors can still open preferences when
     * init was never called.
     */
    public Context getContext() {
        if (mContext != null) {
            return mContext;
        }
        return ObjectPool.getAppContext();
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk asynchronously, so
     * getSceneList sees the new value immediately.
     */
    public void saveSceneList(String string) {
        if (getPref() != null) {
            SharedPreferences.Editor textSP = getPref().edit();
            textSP.putString(SP_KEY_SAVE_SCENE_LIST, string);
            textSP.apply();
        }
    }

    public String getSceneList() {
        if (getPref() == null) {
            return "";
        }
        return getPref().getString(SP_KEY_SAVE_SCENE_LIST, "");
    }


    public void saveParticleList(String string) {
        if (getPref() != null) {
            SharedPreferences.Editor textSP = getPref().edit();
            textSP.putString(SP_KEY_SAVE_PARTICLE_LIST, string);
            textSP.apply();
        }
    }

    public String getParticleList() {
        if (getPref() == null) {
            return "";
        }
        return getPref().getString(SP_KEY_SAVE_PARTICLE_LIST, "");
    }


    /**
     * One key per scene: sceneId 7 is stored under "list_sticker_json_7".
     */
    public void saveStickerList(int sceneId, String string) {
        if (getPref() != null) {
            SharedPreferences.Editor textSP = getPref().edit();
            textSP.putString(SP_KEY_SAVE_STICKER_LIST_PRE + sceneId, string);
            textSP.apply();
        }
    }

    public String getStickerList(int sceneId) {
        if (getPref() == null) {
            return "";
        }
        return getPref().getString(SP_KEY_SAVE_STICKER_LIST_PRE + sceneId, "");
    }

    /**
     * Removes every key in "sticker_server_config", including all timestamps and the default
     * sticker list.
     */
    public void clearStickerCache() {
        if (getPref() != null) {
            getPref().edit().clear().apply();
        }
    }

    /**
     * Defaults to true both for a missing key and when no Context exists, so a fresh install
     * reports that a wipe is due.
     */
    public boolean getClearCacheFlag() {
        if (mPrefFlag == null && getContext() != null)
            mPrefFlag = getContext().getSharedPreferences(SP_NAME_SWITCH, Context.MODE_PRIVATE);
        if (mPrefFlag != null) {
            return mPrefFlag.getBoolean(SP_KEY_CLEAR_CACHE_SWITCH, true);
        }
        return true;
    }

    public void setClearCacheFlag() {
        if (mPrefFlag == null && getContext() != null)
            mPrefFlag = getContext().getSharedPreferences(SP_NAME_SWITCH, Context.MODE_PRIVATE);
        if (mPrefFlag != null) {
            SharedPreferences.Editor textSP = mPrefFlag.edit();
            textSP.putBoolean(SP_KEY_CLEAR_CACHE_SWITCH, false);
            textSP.apply();
        }
    }

    public void saveDefaultFakeStickerList(String string) {
        if (getPref() != null) {
            SharedPreferences.Editor textSP = getPref().edit();
            textSP.putString(SP_KEY_SAVE_STICKER_LIST_PRE + DEFAULT_SENCEID, string);
            textSP.apply();
        }
    }

    /**
     * Parses the JSON saved under DEFAULT_SENCEID into a Sticker list with Gson, or returns null
     * when nothing is stored.
     */
    public List<Sticker> defaultFakeStickers() {
        String str = getStickerList(DEFAULT_SENCEID);
        if (!TextUtils.isEmpty(str)) {
            return new Gson().fromJson(str, new TypeToken<List<Sticker>>() {
            }.getType());
        }
        return null;
    }

    /**
     * Returns null only when getContext yields null; otherwise the handle is cached after the
     * first call.
     */
    private SharedPreferences getPref() {
        if (mPref == null && getContext() != null)
            mPref = getContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        return mPref;
    }

    /**
     * Each timestamp getter returns 0 when the key was never written.
     */
    public void saveRequestTimeStamp(long mTimeStamp) {
        if (getPref() != null) {
            getPref().edit().putLong(SP_KEY_REQUEST_SCENE_TIME_STAMP, mTimeStamp).apply();
        }
    }

    public long getRequestTimeStamp() {
        if (getPref() != null) {
            return getPref().getLong(SP_KEY_REQUEST_SCENE_TIME_STAMP, 0);
        }
        return 0;
    }

    public void saveStickerNewTimeStamp(long mTimeStamp) {
        if (getPref() != null) {
            getPref().edit().putLong(SP_KEY_STICKER_NEW_TIME_STAMP, mTimeStamp).apply();
        }
    }

    public long getStickerNewStamp() {
        if (getPref() != null) {
            return getPref().getLong(SP_KEY_STICKER_NEW_TIME_STAMP, 0);
        }
        return 0;
    }

    public void saveParticleTimeStamp(long mTimeStamp) {
        if (getPref() != null) {
            getPref().edit().putLong(SP_KEY_PARTICLE_NEW_TIME_STAMP, mTimeStamp).apply();
        }
    }

    public long getParticleStamp() {
        if (getPref() != null) {
            return getPref().getLong(SP_KEY_PARTICLE_NEW_TIME_STAMP, 0);
        }
        return 0;
    }


    public void saveSceneTimeStamp(int id, long mTimeStamp) {
        LogUtils.d(TAG, "id = " + id + "  timestamp = " + mTimeStamp);
        if (getPref() != null) {
            getPref().edit().putLong(SP_KEY_SCENE_PREF + id, mTimeStamp).apply();
        }
    }

    /**
     * A missing key yields -1, but unavailable preferences yield 0, so only the first case shows
     * "never saved".
     */
    public long getSceneTimeStamp(int id) {
        if (getPref() != null){
            return getPref().getLong(SP_KEY_SCENE_PREF + id,-1);
        }
        return 0;
    }


    /**
     * Runs on a thread named "saveCacheUtil", so init returns before seeding ends; reads made
     * right after init may still return "".
     */
    private void resetCacheUtil() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                LogUtils.d(TAG, "save cache start=" + System.currentTimeMillis());
                // Seed the cache from bundled assets only when nothing is stored yet
                if (TextUtils.isEmpty(getSceneList())) {
                    InputStream sceneInput = null;
                    InputStream stickerInput = null;
                    try {
                        sceneInput = getContext().getAssets().open("cache/scene.json");
                        String sceneStr = convertStreamToString(sceneInput);
                        saveSceneList(sceneStr);

                        stickerInput = getContext().getAssets().open("cache/sticker.json");
                        String stickerStr = convertStreamToString(stickerInput);
                        // Every scene id in scene.json gets the same sticker.json contents; scenes
                        // 1 and 2 both map "list_sticker_json_1" and "list_sticker_json_2" to that
                        // text.
                        if (!TextUtils.isEmpty(sceneStr)) {
                            List<Scene> scenes = new Gson().fromJson(sceneStr, new TypeToken<List<Scene>>() {
                            }.getType());
                            for (int i = 0; i < scenes.size(); i++) {
                                saveStickerList(scenes.get(i).getSceneId(), stickerStr);
                            }
                        }
                        // Stores the same sticker JSON under the default id, which
                        // defaultFakeStickers reads back.
                        CacheUtil.this.saveDefaultFakeStickerList(stickerStr);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        if (sceneInput != null) {
                            try {
                                sceneInput.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (stickerInput != null) {
                            try {
                                stickerInput.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                LogUtils.d(TAG, "save cache end=" + System.currentTimeMillis());
            }
        }, "saveCacheUtil"
        ).start();
    }

    /**
     * readLine drops line terminators, so lines are joined with no separator: "[\n{}\n]" becomes
     * "[{}]". Bytes are decoded with the platform default charset.
     */
    public static String convertStreamToString(InputStream is) {
        String line;
        StringBuilder result = new StringBuilder();
        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            while ((line = br.readLine()) != null) {
                result.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // Closes the caller's stream even on success. After a read error, the text read so
                // far is returned.
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result.toString();
    }
}
