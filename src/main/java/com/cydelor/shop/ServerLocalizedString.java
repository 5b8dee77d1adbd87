/*
 * Parses its text as JSON on every call and picks a locale's entry by key. If the text is not JSON
 * it comes back as it is; a null text gives null.
 */
package com.cydelor.shop;

import com.melnetor.util.LocalizedString;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Locale;

/**
 * A server text in several languages (see {@link LocalizedString}), which can also be read for a
 * locale other than the current one.
 */
public class ServerLocalizedString extends LocalizedString {
    /**
     * The text is kept here so that getString can parse it again for any locale.
     */
    private final String mText;

    public ServerLocalizedString(String text) {
        super(text);
        mText = text;
    }

    /**
     * The text for that locale: language and country, then language alone, then default.
     */
    public String getString(Locale locale) {
        JSONObject json;
        try {
            // A text that is not JSON is returned as it is for every locale.
            json = mText == null ? null : new JSONObject(mText);
        } catch (JSONException e) {
            return mText;
        }
        if (json == null) {
            return null;
        }
        // For example, Locale("pt", "BR") tries "pt_BR" and then "pt". A locale with no country
        // tries "pt_" first.
        String text = json.optString(locale.getLanguage() + "_" + locale.getCountry(), null);
        if (text == null) {
            text = json.optString(locale.getLanguage(), null);
        }
        return text != null ? text : getDefaultString();
    }
}
