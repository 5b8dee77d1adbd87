/*
 * Chooses the typed SharedPreferences call by runtime type: put goes by the value's type, get by
 * the default's type, and anything else goes through String. putObject and getObject store an
 * object's Gson JSON text under a key in the default file. Every write uses apply, so it is queued
 * for disk without blocking the caller.
 */
package com.melnetor.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * Typed preference access: a value is stored under the type it has (String, Integer, Boolean,
 * Float, Long) and read back by the type of the default. Without a file name the app's
 * "config_pref" file is used. Objects are stored as JSON.
 */
public class SharedPreferencesUtil {
    public static final String FILE_NAME = "config_pref";

    public static void put(Context context, String key, Object object) {
        put(context, FILE_NAME, key, object);
    }

    public static void put(Context context, String fileName, String key, Object object) {
        SharedPreferences.Editor editor = context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();
        if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            // Any other type is stored as its toString text; for example, a Double 1.5 becomes
            // "1.5" and must be read back with a String default.
            editor.putString(key, object == null ? null : object.toString());
        }
        editor.apply();
    }

    public static Object get(Context context, String key, Object defaultObject) {
        return get(context, FILE_NAME, key, defaultObject);
    }

    public static Object get(Context context, String fileName, String key, Object defaultObject) {
        SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        // Only the default's type picks the getter. Reading a key that was stored under another
        // type, such as an int read with a Long default, throws ClassCastException.
        if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        }
        // A null default reads the key as a String, with null as the fallback.
        return sp.getString(key, defaultObject == null ? null : defaultObject.toString());
    }

    public static void remove(Context context, String key) {
        // Works on the default file only; there is no variant that takes a file name.
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().remove(key).apply();
    }

    public static void putObject(Context context, String key, Object object) {
        // Goes through put as a String, so the default file holds the JSON text.
        put(context, key, new Gson().toJson(object));
    }

    /**
     * The object stored under the key, or null when there is none or it cannot be read as clazz.
     */
    public static <T> T getObject(Context context, String key, Class<T> clazz) {
        // The "" default makes an absent key read as empty, which then returns null.
        String json = (String) get(context, key, "");
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return new Gson().fromJson(json, clazz);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
