/*
 * Converts objects and lists to and from JSON text with one shared Gson instance, and reads a
 * string field of an org.json object.
 */
package com.cydelor.common.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * JSON through Gson. Parsing returns null for empty or malformed text instead of throwing.
 */
public class JsonUtils {

    private static final Gson sGson = new Gson();

    public static String toJsonString(Object object) {
        return sGson.toJson(object);
    }

    public static String listToJsonString(List<?> list) {
        // A null list stays null rather than becoming the text "null".
        return list == null ? null : sGson.toJson(list);
    }

    public static <T> T parseObject(String json, Class<T> clazz) {
        if (StringUtils.isEmpty(json)) {
            return null;
        }
        try {
            return sGson.fromJson(json, clazz);
        } catch (RuntimeException e) {
            LogUtils.e("JsonUtils", e);
            return null;
        }
    }

    public static <T> List<T> parseList(String json, Class<T> clazz) {
        if (StringUtils.isEmpty(json)) {
            return null;
        }
        try {
            // The list type is built from clazz at runtime so the elements come out as clazz
            // instances; e.g. clazz User gives an ArrayList of User.
            return sGson.fromJson(json, TypeToken.getParameterized(ArrayList.class, clazz).getType());
        } catch (RuntimeException e) {
            LogUtils.e("JsonUtils", e);
            return null;
        }
    }

    /**
     * The value of key as text, or defaultValue when the object has no such key.
     */
    public static String getStringFromJSON(JSONObject json, String key, String defaultValue) {
        return json.has(key) ? json.optString(key, defaultValue) : defaultValue;
    }
}
