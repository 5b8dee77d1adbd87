/*
 * Stand-in for Firebase Cloud Messaging's RemoteMessage (Firebase is not served as a jar). A
 * message is built from the extras of the Intent that carries it, as FCM delivers it: every
 * string extra is a data pair, except FCM's own keys ("google.*", "gcm.*", "from",
 * "collapse_key", "message_type"); the keys "gcm.notification.title" and
 * "gcm.notification.body" make the notification part.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {
    private static final String KEY_TITLE = "gcm.notification.title";
    private static final String KEY_BODY = "gcm.notification.body";

    private final Bundle mBundle;
    private Map<String, String> mData;

    public RemoteMessage(Bundle bundle) {
        mBundle = bundle;
    }

    /**
     * The data pairs; the map is the message's own, so changes to it stay with the message.
     */
    public Map<String, String> getData() {
        if (mData == null) {
            mData = new HashMap<>();
            for (String key : mBundle.keySet()) {
                Object value = mBundle.get(key);
                if (value instanceof String && !key.startsWith("google.") && !key.startsWith("gcm.")
                        && !key.equals("from") && !key.equals("collapse_key") && !key.equals("message_type")) {
                    mData.put(key, (String) value);
                }
            }
        }
        return mData;
    }

    /**
     * The notification part, or null for a data-only message.
     */
    public Notification getNotification() {
        if (mBundle.containsKey(KEY_TITLE) || mBundle.containsKey(KEY_BODY)) {
            return new Notification(mBundle.getString(KEY_TITLE), mBundle.getString(KEY_BODY));
        }
        return null;
    }

    public static class Notification {
        private final String mTitle;
        private final String mBody;

        Notification(String title, String body) {
            mTitle = title;
            mBody = body;
        }

        public String getTitle() {
            return mTitle;
        }

        public String getBody() {
            return mBody;
        }
    }
}
