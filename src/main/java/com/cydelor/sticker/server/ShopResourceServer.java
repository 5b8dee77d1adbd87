/*
 * Fetches sticker-shop data from a remote server with Retrofit and caches the results through
 * CacheUtil, so that callers can show cached data first and then refresh it. Each public fetch
 * method builds a query map of common client parameters, sends it through one shared
 * StickerService, and reports the outcome to a ShopServerCallBack. onSuccess(data, false) carries
 * newly parsed data; onSuccess(null, true) means the server or a cached timestamp says there is
 * nothing new. The scene list and per-scene sticker lists store their raw JSON and server
 * timestamps, so later requests send the last stamp and can come back unchanged. One process-wide
 * instance is shared through getInstance.
 */
package com.cydelor.sticker.server;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.melnetor.core.ObjectPool;
import com.melnetor.util.CommonConfig;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.mediabridgelib.detect.DetectUtils;
import com.cydelor.sticker.cache.CacheUtil;
import com.cydelor.sticker.server.response.BaseResponse;
import com.cydelor.sticker.server.response.Scene;
import com.cydelor.sticker.server.response.ShareInfo;
import com.cydelor.sticker.server.response.Sticker;
import com.cydelor.sticker.server.response.StickerMessage;
import com.cydelor.sticker.server.service.ShopServerCallBack;
import com.cydelor.sticker.server.service.StickerService;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.CustomGsonConvertFactory;

/**
 * 获取网络接口数据
 * 实现流程
 * 1、请求scene列表
 * 2、请求每个scene下的贴纸列表
 * 3、将数据持久化在本地
 */
public class ShopResourceServer {
    private static final String TAG = "ShopResourceServer";

    /**
     * Action names passed to requestServer by getSceneList and getStickerByScene; they hold the
     * same strings as the matching ACTION_ constants.
     */
    private String list_scene = "listAllScene";
    private String list_resource = "listResource";
    private static final String ACTION_GET_LIST_SCENE = "listAllScene";
    private static final String ACTION_GET_LIST_RESOURCE = "listResource";
    private static final String ACTION_GET_RECOMMEND_INFO = "getRecommendRes";

    private static final String ACTION_GET_SHARE_INFO = "getDialogInfo";
    private static final String ACTIION_GET_PARTICLE_RES = "listParticleRes";

    private static final String KEY_LANG = "lang";
    private static final String KEY_VERSION = "version";
    private static final String KEY_PLATFORM = "platform";
    private static final String KEY_SCENE_ID = "sceneId";
    private static final String KEY_LASTSTAMP = "lastStamp";
    private static final String KEY_RESOLUTION = "resolution";
    private static final String KEY_COMPRESS_TYPE = "compressType";
    private static final String KEY_ENGINE = "eCode";
    /**
     * Fixed platform value sent with every request except getParticleList.
     */
    private static final String CURR_PLATFORM = "2";
    /**
     * Version sent only when getVersionName cannot find this app's own package.
     */
    private static final String CURR_VERSION_NUM = "1.1.1";
    private static final String KEY_API_LEVEL = "apiLevel";
    /**
     * Computed once, when the class loads, and reused for every request.
     */
    private static final String CURR_API_LEVEL = DetectUtils.getApiLevel();
    private static final String KEY_COUNTRY = "country";
    private static final String KEY_TYPE = "type";
    /**
     * Filled in once by the constructor and sent as the version parameter of most requests.
     */
    private String mVersionName;

    /**
     * Built once in the constructor against whatever HOST held at that moment, so later changes to
     * HOST do not reach it.
     */
    private StickerService getSceneService;
    private CacheUtil mCacheUtil;
    private static String HOST = "http://api.sticker.example/";
    private static String BEAT_HOST = "http://203.0.113.10:9090/";
    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * partly constructed instance.
     */
    private static volatile ShopResourceServer _instance;

    /**
     * Reads the cache singleton, builds the Retrofit service with a 30-second connect timeout, and
     * resolves the app version through ObjectPool's application context. That context must already
     * be set, which getInstance does before it constructs.
     */
    public ShopResourceServer() {
        mCacheUtil = CacheUtil.getInstance();
        // 初始化请求的service
        getSceneService = new Retrofit.Builder().baseUrl(HOST)
                .addConverterFactory(CustomGsonConvertFactory.create())
                .client(new OkHttpClient.Builder()
                        .connectTimeout(30, TimeUnit.SECONDS)
                        .build()).build().create(StickerService.class);

        // Needs the context that ObjectPool.init stored, so the first getInstance call needs a
        // non-null context unless ObjectPool was initialised before.
        mVersionName = getVersionName(ObjectPool.getAppContext());
    }

    /**
     * 是否测试服务器
     */
    public static void setUseBetaHost(boolean useBetaServer) {
        // Only matters if it runs before the first getInstance, because HOST is read only when the
        // service is built. Passing false keeps the current HOST and does not restore an earlier
        // one.
        HOST = useBetaServer ? BEAT_HOST : HOST;
    }

    /**
     * Refreshes ObjectPool with every non-null context, then creates the instance lazily. The
     * second null check inside the lock stops two threads that both saw null from each building an
     * instance.
     */
    public static ShopResourceServer getInstance(Context context) {
        if (context != null) {
            ObjectPool.init(context);
        }
        if (_instance == null) {
            synchronized (ShopResourceServer.class) {
                if (_instance == null) {
                    _instance = new ShopResourceServer();
                }
            }
        }
        return _instance;
    }

    /**
     * 获取解锁分享配置
     */
    public void getLockShareInfo(final ShopServerCallBack<ShareInfo> callback) {
        // Sends no lastStamp, so the share settings are fetched in full every time, and the
        // request goes through requestCommonServer rather than requestServer.
        Map<String, String> map = new HashMap<>();
        map.put(KEY_VERSION, mVersionName);
        map.put(KEY_LANG, getLanguage());
        map.put(KEY_API_LEVEL, CURR_API_LEVEL);
        map.put(KEY_PLATFORM, CURR_PLATFORM);
        Call<BaseResponse> call = getSceneService.requestCommonServer(ACTION_GET_SHARE_INFO, map);
        call.enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                // Unlike the other fetches, the code inside the body is never read here: any HTTP
                // 200 with a non-empty data string is parsed as ShareInfo.
                if (response.code() == 200 && response.body() != null) {
                    String data = response.body().getData();
                    if (!TextUtils.isEmpty(data)) {
                        ShareInfo info = new Gson().fromJson(data, new TypeToken<ShareInfo>() {
                        }.getType());
                        if (callback != null) {
                            callback.onSuccess(info, false);
                        }
                    } else if (callback != null) {
                        callback.onFail("onResponse but data null!!");
                    }
                } else {
                    if (callback != null) {
                        callback.onFail("onResponse but data error!!");
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                // Retrofit reports network errors and conversion failures here. The callback gets
                // a fixed message, so the cause appears only in the log.
                if (t != null) {
                    LogUtils.e(TAG, t.toString());
                } else {
                    LogUtils.e(TAG, "Failure but no error msg");
                }
                if (callback != null) {
                    callback.onFail("onFailure");
                }
            }
        });
    }

    /**
     * Sends the common parameters plus the sticker-new stamp, engine code, country and type. It
     * expects a single StickerMessage, while getRecommendResList parses the same action's data as
     * a list.
     */
    public void getRecommendRes(Context context, String type, final ShopServerCallBack<StickerMessage> callback) {
        Map<String, String> map = new HashMap<>();
        map.put(KEY_VERSION, mVersionName);
        map.put(KEY_LANG, getLanguage());
        map.put(KEY_API_LEVEL, CURR_API_LEVEL);
        map.put(KEY_PLATFORM, CURR_PLATFORM);
        // The stamp comes from the last successful recommend response of either recommend method,
        // because both save into the same sticker-new stamp.
        map.put(KEY_LASTSTAMP, "" + mCacheUtil.getStickerNewStamp());
        map.put(KEY_ENGINE, DetectUtils.getCodeEngine());
        map.put(KEY_COUNTRY, CommonConfig.getInstance(context).getCountryCode());
        map.put(KEY_TYPE, type);
        Call<BaseResponse> call = getSceneService.requestServer(ACTION_GET_RECOMMEND_INFO, map);
        call.enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                if (response.code() == 200 && response.body() != null) {
                    int serviceCode = response.body().getCode();
                    // Server codes 201 and 202 are both treated as "nothing new": success with a
                    // null payload and the flag true. Any other code apart from 200 fails.
                    if (serviceCode == 201 || serviceCode == 202) {
                        if (callback != null) {
                            callback.onSuccess(null, true);
                        }
                    } else if (serviceCode == 200) {
                        String data = response.body().getData();
                        if (!TextUtils.isEmpty(data)) {
                            StickerMessage list = new Gson().fromJson(data, new TypeToken<StickerMessage>() {
                            }.getType());
                            // Saved only after the data has parsed without an exception. An
                            // exception from Gson leaves the previous stamp in place and reaches
                            // neither callback method.
                            mCacheUtil.saveStickerNewTimeStamp(response.body().getTimestamp());
                            if (callback != null) {
                                callback.onSuccess(list, false);
                            }
                        } else if (callback != null) {
                            callback.onFail("onResponse but data null!!");
                        }
                    } else if (callback != null) {
                        callback.onFail("onResponse but data error!!");
                    }
                } else {
                    if (callback != null) {
                        callback.onFail("onResponse but data error!!");
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                if (t != null) {
                    LogUtils.e(TAG, t.toString());
                } else {
                    LogUtils.e(TAG, "Failure but no error msg");
                }
                if (callback != null) {
                    callback.onFail("onFailure");
                }
            }
        });
    }

    /**
     * Same request as getRecommendRes. Only the parse target differs: a JSON array gives
     * List<StickerMessage>.
     */
    public void getRecommendResList(Context context, String type, final ShopServerCallBack<List<StickerMessage>> callback) {
        Map<String, String> map = new HashMap<>();
        map.put(KEY_VERSION, mVersionName);
        map.put(KEY_LANG, getLanguage());
        map.put(KEY_API_LEVEL, CURR_API_LEVEL);
        map.put(KEY_PLATFORM, CURR_PLATFORM);
        map.put(KEY_LASTSTAMP, "" + mCacheUtil.getStickerNewStamp());
        map.put(KEY_ENGINE, DetectUtils.getCodeEngine());
        map.put(KEY_COUNTRY, CommonConfig.getInstance(context).getCountryCode());
        map.put(KEY_TYPE, type);
        Call<BaseResponse> call = getSceneService.requestServer(ACTION_GET_RECOMMEND_INFO, map);
        call.enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                if (response.code() == 200 && response.body() != null) {
                    int serviceCode = response.body().getCode();
                    if (serviceCode == 201 || serviceCode == 202) {
                        if (callback != null) {
                            callback.onSuccess(null, true);
                        }
                    } else if (serviceCode == 200) {
                        String data = response.body().getData();
                        if (!TextUtils.isEmpty(data)) {
                            List<StickerMessage> list = new Gson().fromJson(data, new TypeToken<List<StickerMessage>>() {
                            }.getType());
                            // Shares the stamp with getRecommendRes, so a success in either method
                            // moves the lastStamp that the other one sends next.
                            mCacheUtil.saveStickerNewTimeStamp(response.body().getTimestamp());
                            if (callback != null) {
                                callback.onSuccess(list, false);
                            }
                        } else if (callback != null) {
                            callback.onFail("onResponse but data null!!");
                        }
                    } else if (callback != null) {
                        callback.onFail("onResponse but data error!!");
                    }
                } else {
                    if (callback != null) {
                        callback.onFail("onResponse but data error!!");
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                if (t != null) {
                    LogUtils.e(TAG, t.toString());
                } else {
                    LogUtils.e(TAG, "Failure but no error msg");
                }
                if (callback != null) {
                    callback.onFail("onFailure");
                }
            }
        });
    }

    /**
     * 第一步:拿到本地保存的scene列表
     */
    public void getLocalSceneList(ShopServerCallBack<List<Scene>> back) {
        // Returns whatever getSceneList last stored. With no cached JSON, or a null callback,
        // nothing is called at all, so a caller must not wait for a reply here.
        String sceneJson = mCacheUtil.getSceneList();
        if (back != null && !TextUtils.isEmpty(sceneJson)) {
            List<Scene> scenes = new Gson().fromJson(sceneJson, new TypeToken<List<Scene>>() {
            }.getType());
            back.onSuccess(scenes, false);
        }
    }

    /**
     * 第二步：请求最新的scene列表
     */
    public void getSceneList(final ShopServerCallBack<List<Scene>> callback) {
        Map<String, String> map = new HashMap<>();
        map.put(KEY_VERSION, mVersionName);
        map.put(KEY_LANG, getLanguage());
        map.put(KEY_API_LEVEL, CURR_API_LEVEL);
        map.put(KEY_PLATFORM, CURR_PLATFORM);
        // Sends the stamp of the last scene-list download. A server that sees no change since that
        // stamp answers with body code 304.
        map.put(KEY_LASTSTAMP, "" + mCacheUtil.getRequestTimeStamp());
        map.put(KEY_ENGINE, DetectUtils.getCodeEngine());
        Call<BaseResponse> call = getSceneService.requestServer(list_scene, map);
        call.enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                if (response != null && response.code() == 200 && response.body() != null) {
                    LogUtils.d(TAG, "请求贴纸组成功 ");
                    // The HTTP status is 200 and the "not modified" is carried as 304 in the
                    // body's own code field.
                    if (response.body().getCode() == 304) {
                        LogUtils.d(TAG, "距离上一次请求 暂无数据更新");
                        if (callback != null) {
                            callback.onSuccess(null, true);
                        }
                    } else {
                        String listJson = response.body().getData();
                        // The literal text "null" is rejected as well as an empty string, so a
                        // JSON null never overwrites the cached list.
                        if (!TextUtils.isEmpty(listJson) && !"null".equals(listJson)) {
                            // The timestamp and raw JSON are saved before parsing. A body that
                            // fails to parse is still cached and will be read back by
                            // getLocalSceneList.
                            mCacheUtil.saveRequestTimeStamp(response.body().getTimestamp());
                            mCacheUtil.saveSceneList(listJson);
                            List<Scene> scenes = new Gson().fromJson(listJson, new TypeToken<List<Scene>>() {
                            }.getType());
                            if (callback != null) {
                                callback.onSuccess(scenes, false);
                            }
                        } else if (callback != null) {
                            callback.onFail("onResponse but data null!!");
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onFail("onResponse but data error!!");
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                if (t != null) {
                    LogUtils.e(TAG, t.toString());
                } else {
                    LogUtils.e(TAG, "Failure but no error msg");
                }
                if (callback != null) {
                    callback.onFail("onFailure");
                }
            }
        });
    }

    /**
     * 从本地根据场景信息获取贴纸列表
     */
    public void getLocalStickerByScene(Scene scene, ShopServerCallBack<List<Sticker>> back) {
        // The scene must be non-null, since its id is read first. The cached list is keyed by that
        // id, as saved by getStickerByScene.
        int sceneID = scene.getSceneId();
        String localVal = mCacheUtil.getStickerList(sceneID);
        // Unlike getLocalSceneList, this always answers a non-null callback. A missing cache
        // entry, or JSON that parses to null such as the text "null", falls back to the default
        // stickers from CacheUtil.
        if (back != null) {
            if (!TextUtils.isEmpty(localVal)) {
                List<Sticker> stickers = new Gson().fromJson(localVal,
                        new TypeToken<List<Sticker>>() {
                        }.getType());
                if (stickers == null) {
                    back.onSuccess(mCacheUtil.defaultFakeStickers(), false);
                } else {
                    back.onSuccess(stickers, false);
                }
            } else {
                back.onSuccess(mCacheUtil.defaultFakeStickers(), false);
            }
        }
    }

    /**
     * 获取场景下对应的贴纸列表
     */
    public void getStickerByScene(Scene scene,
                                  final ShopServerCallBack<List<Sticker>> callback,
                                  int resouceType) {
        // Skips the network when the cached stamp for this scene is at least the scene's
        // modification time. For example, lastTime 1500 and gmtModified 1200 return
        // onSuccess(null, true) at once. With gmtModified 1600 the request goes out with
        // lastStamp=1500.
        final int sceneId = scene.getSceneId();
        long newTime = scene.getGmtModified();
        // The stamp is saved only by a successful download in this method, so a scene that has
        // never been fetched falls through to the network unless CacheUtil returns a default at or
        // above gmtModified.
        long lastTime = mCacheUtil.getSceneTimeStamp(sceneId);
        LogUtils.d(TAG, "last = " + lastTime + "  new = " + newTime);
        if (lastTime >= newTime) {
            if (callback != null) {
                callback.onSuccess(null, true);
            }
            LogUtils.d(TAG, "id = " + sceneId + " 已经是最新的数据 无需再次请求网络获取");
            return;
        }
        LogUtils.d(TAG, "id = " + sceneId + "请求网络获取最新贴纸列表");
        Map<String, String> map = new HashMap<>();
        map.put(KEY_VERSION, mVersionName);
        map.put(KEY_LANG, getLanguage());
        map.put(KEY_API_LEVEL, CURR_API_LEVEL);
        map.put(KEY_PLATFORM, CURR_PLATFORM);
        map.put(KEY_SCENE_ID, "" + sceneId);
        // Asks for 7z-compressed resources. resouceType is sent unchanged as the resolution
        // parameter.
        map.put(KEY_COMPRESS_TYPE, "7z");
        map.put(KEY_RESOLUTION, "" + resouceType);
        map.put(KEY_LASTSTAMP, "" + lastTime);
        map.put(KEY_ENGINE, DetectUtils.getCodeEngine());
        Call<BaseResponse> call = getSceneService.requestServer(list_resource, map);
        call.enqueue(new Callback<BaseResponse>() {
            @Override
            public void onResponse(Call<BaseResponse> call, Response<BaseResponse> response) {
                if (response.code() == 200 && response.body() != null) {
                    // A 304 body code from the server also counts as unchanged, even after the
                    // gmtModified check let the request through.
                    if (response.body().getCode() == 304) {
                        LogUtils.d(TAG, "获取贴纸列表 无更改,无需再次获取");
                        if (callback != null) {
                            callback.onSuccess(null, true);
                        }
                    } else {
                        String data = response.body().getData();
                        if (!TextUtils.isEmpty(data) && !"null".equals(data)) {
                            // The list is cached and the scene stamp moved forward before parsing,
                            // so the next call for this scene compares gmtModified with this
                            // response's timestamp.
                            mCacheUtil.saveStickerList(sceneId, data);
                            mCacheUtil.saveSceneTimeStamp(sceneId, response.body().getTimestamp());
                            List<Sticker> stickers = new Gson().fromJson(data, new TypeToken<List<Sticker>>() {
                            }.getType());
                            if (callback != null) {
                                callback.onSuccess(stickers, false);
                            }
                        } else {
                            if (callback != null) {
                                callback.onFail("onResponse but data null!!");
                            }
                        }
                    }
                } else {
                    if (callback != null) {
                        callback.onFail("onResponse but data error!!");
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseResponse> call, Throwable t) {
                if (t != null) {
                    LogUtils.e(TAG, t.toString());
                } else {
                    LogUtils.e(TAG, "Failure but no error msg");
                }
                if (callback != null) {
                    callback.onFail("onFailure");
                }
            }
        });
    }

    /**
     * Uses only the language part of the default locale, so zh_CN gives "zh". An empty language
     * becomes "en".
     */
    public String getLanguage() {
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        return TextUtils.isEmpty(language) ? "en" : language;
    }

    /**
     * Asks the PackageManager about this app's own package. Only NameNotFoundException drops back
     * to CURR_VERSION_NUM, and the exception is printed, not passed on.
     */
    public String getVersionName(Context context) {
        String versionName = CURR_VERSION_NUM;
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Returns the call without running it, so the caller must enqueue or execute it and handle the
     * response itself. Only lastStamp is sent, and nothing here saves a new particle stamp.
     */
    public Call<BaseResponse> getParticleList() {
        Map<String, String> map = new HashMap<>();
        map.put(KEY_LASTSTAMP, "" + mCacheUtil.getParticleStamp());
        return getSceneService.requestServer(ACTIION_GET_PARTICLE_RES, map);
    }

}
