/*
 * Adapts the Facebook app events logger to IStat. init reads the Facebook application id from
 * manifest metadata and creates the logger only when that id is non-empty, and both onEvent
 * overloads log through that logger. setDebugMode toggles SDK debug output, and the timing,
 * lifecycle, config and error hooks do nothing.
 */
package com.cydelor.common.eventcollector.statCore;

import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;
import com.cydelor.common.utils.LogUtils;
import com.cydelor.common.utils.PackageUtils;
import com.cydelor.common.utils.StringUtils;

import java.util.Map;

public class FacebookStatImpl implements IStat {

    /**
     * Set only by an init call that finds a non-empty application id; otherwise it stays null.
     */
    AppEventsLogger logger;

    @Override
    public boolean init(Context context) {
        boolean result = true;

        // The empty default makes a missing metadata key behave the same as an empty id, so init
        // returns false.
        String facebookId = PackageUtils.getMetaDataValue(context, "com.facebook.sdk.ApplicationId", "");
        if (StringUtils.isEmpty(facebookId)) {
            LogUtils.e("FacebookStatImpl", "ApplicationId : com.facebook.sdk.ApplicationId is empty !!!!!");
            result = false;
            return result;
        }

        logger = AppEventsLogger.newLogger(context);

        return result;
    }

    @Override
    public void onEventBegin(Context context, String eventId, String label) {
    }

    @Override
    public void onEventEnd(Context context, String eventId, String label) {
    }

    @Override
    public void onEvent(Context context, String eventId, Map<String, String> attributes) {
        // Each attribute is copied as a string entry; an empty map logs the event with an empty
        // bundle.
        Bundle bundle = new Bundle();
        for (String key : attributes.keySet()) {
            bundle.putString(key, attributes.get(key));
        }
        logger.logEvent(eventId, bundle);
    }

    @Override
    public void setDebugMode(Boolean isDebug) {
        FacebookSdk.setIsDebugEnabled(isDebug);
        // Passing false only clears the SDK debug flag; an APP_EVENTS logging behavior added by an
        // earlier true call is not removed here.
        if (isDebug) {
            FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
        }
    }

    @Override
    public void onEvent(Context context, String event) {
        logger.logEvent(event);
    }

    @Override
    public void onCreate(Context context) {
    }

    @Override
    public void onResume(Context context) {
    }

    @Override
    public void onPause(Context context) {
    }

    @Override
    public void updateOnlineConfig(Context context) {
    }

    @Override
    public String getConfigParams(Context context, String key) {
        return null;
    }

    @Override
    public void setUserProperty(Context context, String key, String value) {
    }

    @Override
    public void reportError(Context mContext, String error) {
    }

}
