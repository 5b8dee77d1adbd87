/*
 * Parses the text once, in the constructor. getString and getDefaultString then read the parsed
 * object, or give back the raw text when parsing failed.
 */
package com.melnetor.util;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A text given in several languages as a JSON object, e.g. {"default":"Hearts","zh_CN":"..."}.
 * Keys are "<language>_<COUNTRY>", "<language>" and "default". Text that is not such an object
 * is its own translation.
 */
public class LocalizedString {
    private static final String KEY_DEFAULT = "default";
    private final String mText;
    /**
     * Null when the text was null or was not a JSON object. In that case both getters return mText
     * unchanged.
     */
    private JSONObject mJson;

    public LocalizedString(String text) {
        mText = text;
        try {
            mJson = text == null ? null : new JSONObject(text);
        } catch (JSONException e) {
            mJson = null;
        }
    }

    /**
     * The text for the current locale: language and country, then language alone, then default.
     */
    public String getString() {
        if (mJson == null) {
            return mText;
        }
        Locale locale = Locale.getDefault();
        // For an en-US locale the keys tried are "en_US" and then "en". The null fallback marks a
        // key as absent.
        String text = mJson.optString(locale.getLanguage() + "_" + locale.getCountry(), null);
        if (text == null) {
            text = mJson.optString(locale.getLanguage(), null);
        }
        return text != null ? text : getDefaultString();
    }

    public String getDefaultString() {
        if (mJson == null) {
            return mText;
        }
        // When the object has no "default" key, the result is the empty string, not the raw JSON.
        return mJson.optString(KEY_DEFAULT, "");
    }
}
