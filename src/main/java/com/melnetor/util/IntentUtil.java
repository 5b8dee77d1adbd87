package com.melnetor.util;

import android.content.Intent;

import java.net.URISyntaxException;

/**
 * Turns an intent URI (as made by Intent.toUri, e.g. "#Intent;component=...;end") into an Intent.
 */
public class IntentUtil {

    /**
     * Null when the text is not an intent URI (a plain class name or a web link) or cannot be
     * parsed, so callers can try their other link forms.
     */
    public static Intent getIntentFromStr(String str) {
        if (str == null || !str.contains("#Intent;")) {
            return null;
        }
        try {
            return Intent.parseUri(str, Intent.URI_INTENT_SCHEME);
        } catch (URISyntaxException | RuntimeException e) {
            return null;
        }
    }
}
