/*
 * Parses a stored intent URI into an Intent and returns null for any other text.
 */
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
        // Both accepted forms contain "#Intent;", so any other string is turned away before a
        // parse is tried.
        if (str == null || !str.contains("#Intent;")) {
            return null;
        }
        try {
            // "intent:" links take the intent scheme; a bare "#Intent;..." is Intent.toUri(0)'s form
            return Intent.parseUri(str, str.startsWith("intent:") ? Intent.URI_INTENT_SCHEME : 0);
        } catch (URISyntaxException | RuntimeException e) {
            // Unchecked exceptions from parsing are caught as well, so malformed text still gives
            // null.
            return null;
        }
    }
}
