/*
 * Caches points data as Gson JSON strings in the private "point_pref" preferences. There is one
 * entry for the last card list and one per user, keyed by the prefix plus the uid. Reads return
 * null when nothing was saved, so callers supply their own defaults. Writes use apply, so the
 * in-memory preferences change at once and the disk write follows asynchronously.
 */
package com.melnetor.point;

import android.content.Context;

import com.cydelor.login.UserInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melnetor.point.presenter.PointResourceInfo;
import com.melnetor.point.presenter.PointUserInfo;

import java.util.List;

/**
 * Keeps the points cards last listed and each user's points (by uid) in the app's preferences.
 */
public class PointManager {
    private static final String SP_NAME = "point_pref";
    private static final String KEY_CARD_LIST = "sp_key_point_card_list";
    private static final String KEY_USER = "sp_key_point_user_";

    /**
     * Created lazily under the class lock in getInstance; it holds no Context, since every call
     * takes one.
     */
    private static PointManager sInstance;
    private final Gson mGson = new Gson();

    public static synchronized PointManager getInstance() {
        if (sInstance == null) {
            sInstance = new PointManager();
        }
        return sInstance;
    }

    public List<PointResourceInfo> getSavedPointList(Context context) {
        String json = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(KEY_CARD_LIST, null);
        // The TypeToken carries the element type, so the list holds PointResourceInfo objects
        // rather than Gson's generic maps.
        return json == null ? null : mGson.<List<PointResourceInfo>>fromJson(json, new TypeToken<List<PointResourceInfo>>() {
        }.getType());
    }

    public void savePointList(Context context, List<PointResourceInfo> list) {
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putString(KEY_CARD_LIST, mGson.toJson(list)).apply();
    }

    private static String userKey(UserInfo userInfo) {
        // A null user or a null uid maps to the bare prefix as the key.
        return KEY_USER + (userInfo == null || userInfo.uid == null ? "" : userInfo.uid);
    }

    /**
     * The user's points, or null when none were saved for that user.
     */
    public PointUserInfo getPointUserInfo(Context context, UserInfo userInfo) {
        String json = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(userKey(userInfo), null);
        return json == null ? null : mGson.fromJson(json, PointUserInfo.class);
    }

    /**
     * Overwrites the user's whole entry, balance and pending order ids together.
     */
    public void savePointUserInfo(Context context, PointUserInfo pointUserInfo, UserInfo userInfo) {
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit()
                .putString(userKey(userInfo), mGson.toJson(pointUserInfo)).apply();
    }
}
