/*
 * Maps filter class names to asset paths read once from filter/filtermap.json and builds Filter
 * objects from them. The singleton loads the map in its constructor, and getFilterByPath looks up
 * a key and prefixes the path it finds with filters/.
 */
package com.cydelor.stickersdk.sticker;

import android.content.Context;
import android.text.TextUtils;

import com.melnetor.filter.Filter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FilterMapHelper {

    private Map<String, String> mFilterMap = null;

    private static FilterMapHelper mInstance;
    private Context mContext;
    private static final String FILTER_MAP_JSON = "filter/filtermap.json";
    private static final String FILTER_PRE = "filters/";

    private FilterMapHelper(Context context){
        mContext = context;
        mFilterMap = new HashMap<>();
        loadFilterMap();
    }

    /**
     * Keeps the application context, not the caller's. The first context passed in is the one used
     * for the life of the process.
     */
    public static FilterMapHelper getInstance(Context context){
        if(mInstance == null){
            mInstance = new FilterMapHelper(context.getApplicationContext());
        }
        return mInstance;
    }

    /**
     * Each array element's "class" maps to its "path". Missing keys become "" through optString,
     * elements that are not objects are skipped, and a repeated class keeps the last path. A
     * JSONException leaves whatever entries were put before it.
     */
    private void loadFilterMap(){
        try {
            String content = StickerUtil.loadStringFromFile(mContext, FILTER_MAP_JSON);
            JSONArray jsonArray = new JSONArray(content);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.optJSONObject(i);
                if(jsonObject != null){
                    String key = jsonObject.optString("class");
                    String value = jsonObject.optString("path");
                    mFilterMap.put(key,value);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The argument is matched against the "class" keys. For example, an entry
     * {"class":"A","path":"b"} makes "A" return a new Filter on "filters/b". Unknown keys or empty
     * paths return null, and each call creates a new Filter.
     */
    public Filter getFilterByPath(String path){
        String filterPath = mFilterMap.get(path);
        if(TextUtils.isEmpty(filterPath)){
            return null;
        }
        Filter filter = new Filter(mContext,FILTER_PRE + filterPath);
        return filter;
    }

}
