/*
 * Reads a JSON document from the given stream the first time getString is called, then returns
 * either its default text or its zh_CN text depending on the locale. That first load consumes and
 * closes the stream, and later calls reuse the cached fields. Entries of the "m_ThumbDate" array
 * are gathered into a list that getThumbDate returns. The list stays empty until getString has
 * triggered the load, because getThumbDate does not load.
 */
package com.melnetor.filter;

import android.content.Context;

import com.melnetor.util.CommonUtil;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalizedString {
    private Context mContext = null;
    private InputStream mInputStream = null;
    private boolean mIsLoaded = false;
    private String m_default = null;
    private String m_zh_CN = null;
    private ArrayList<String> m_ThumbDate = new ArrayList<String>();

    public LocalizedString(Context context, InputStream is) {
        mContext = context;
        mInputStream = is;
    }

    /**
     * Runs only once, because mIsLoaded is set even when reading or parsing throws. If the JSON
     * cannot be parsed, both strings stay null and the stream is never read again.
     */
    private void load() {
        if (!mIsLoaded) {
            InputStreamReader ir = null;
            try {
                ir = new InputStreamReader(mInputStream);
                StringBuilder sb = new StringBuilder();
                char[] temp = new char[512];
                int read = 0;
                while ((read = ir.read(temp)) > 0) {
                    sb.append(temp, 0, read);
                }
                JSONObject json = new JSONObject(sb.toString());
                m_default = getStringFromJSON(json, "default", null);
                // Falls back to the default text when the zh_CN key is absent, so a Chinese locale
                // still gets a string whenever the default exists.
                m_zh_CN = getStringFromJSON(json, "zh_CN", m_default);
                getStringArrayFromJSON(json,"m_ThumbDate");

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                CommonUtil.closeSilently(ir);
                CommonUtil.closeSilently(mInputStream);
            }
            mIsLoaded = true;
        }
    }

    /**
     * Returns defStr when getString throws, for example when the key is missing.
     */
    private String getStringFromJSON(JSONObject json, String name, String defStr) {
        String ret = defStr;
        try {
            ret = json.getString(name);
        } catch (JSONException e) {
        }
        return ret;
    }

    /**
     * Adds each element to m_ThumbDate in order. If the key is missing or is not an array, nothing
     * is added. If a later element fails, the elements before it stay in the list.
     */
    private void getStringArrayFromJSON(JSONObject json, String name) {
        try {
            JSONArray array = json.getJSONArray(name);
            for (int i = 0; i < array.length(); i++) {
                String str = array.getString(i);
                m_ThumbDate.add(str);
            }
        } catch (JSONException e) {
        }
    }
    
    public String getString() {
        return getString(Locale.getDefault());
    }
    
    public String getString(Locale locale) {
        load();
        String oldLanguage = getLocalLanguage(locale);
        // Chinese text is chosen only when the passed locale's language is "zh" and the default
        // locale's country is "CN".
        if ("ZH_CN".equals(oldLanguage)) {
            return m_zh_CN;
        } else {
            return m_default;
        }
    }
    
    /**
     * Joins the language of the given locale with the country of the default locale, not the given
     * one, both upper-cased. For example, language "zh" with default country "CN" gives "ZH_CN".
     */
    public String getLocalLanguage(Locale locale) {
        String oldLanguage = locale.getLanguage();
        oldLanguage = oldLanguage
                .toUpperCase(Locale.getDefault())
                + "_"
                + Locale.getDefault().getCountry()
                        .toUpperCase(Locale.getDefault());
        return oldLanguage;
    }

    /**
     * Returns the field itself, so callers share the same list and see or make changes to it.
     */
    public ArrayList<String> getThumbDate(){
        return m_ThumbDate;
    }
}
