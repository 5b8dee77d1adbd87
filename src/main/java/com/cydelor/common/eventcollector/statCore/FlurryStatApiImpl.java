/*
 * Adapts the Flurry agent to IStat. init picks the manifest metadata key by build mode,
 * initializes Flurry with that key's value, and returns false without initializing when the value
 * is empty. onEventBegin starts a timed event and onEventEnd closes it under the same eventId.
 * Plain and attributed events go straight to FlurryAgent, and the lifecycle, config, user property
 * and error hooks are no-ops.
 */
package com.cydelor.common.eventcollector.statCore;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.cydelor.common.utils.DebugUtils;
import com.cydelor.common.utils.PackageUtils;
import com.cydelor.common.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

public class FlurryStatApiImpl implements IStat {

    private static final String DEV_CHANNEL_NAME = "FLURRY_CHANNEL_DEV";
    private static final String MASTER_CHANNEL_NAME = "FLURRY_CHANNEL";

    @Override
    public boolean init(Context context) {
        boolean result = true;
        String realMetaDataName = MASTER_CHANNEL_NAME;
        // Example: when DebugUtils reports debug, the key read is FLURRY_CHANNEL_DEV, and the
        // error below names that key if its value is empty.
        if (DebugUtils.isDebug()) {
            realMetaDataName = DEV_CHANNEL_NAME;
        }
        String channelid = PackageUtils.getMetaDataValue(context, realMetaDataName, null);
        if (StringUtils.isEmpty(channelid)) {
            Log.e("FlurryStatApiImpl","Flurry_channel" + realMetaDataName + " is empty !!!!!");
            result = false;
            return result;
        }
        // The metadata is read again here instead of reusing channelid, using the same key, so the
        // value passed is the one just checked as non-empty.
        FlurryAgent.init(context, PackageUtils.getMetaDataValue(context, realMetaDataName, null));
        return result;
    }

    @Override
    public void onEventBegin(Context context, String eventId, String label) {
        // The label goes in as a single parameter keyed by the event id. For example, eventId
        // "share" with label "photo" gives params {share=photo}, and the true flag marks the event
        // as timed.
        final Map<String, String> params = new HashMap<String, String>();
        params.put(eventId, label);
        FlurryAgent.logEvent(eventId, params, true);
    }

    /**
     * The timed event ended here is the one named by eventId, with eventId mapped to label as its
     * parameter.
     */
    @Override
    public void onEventEnd(Context context, String eventId, String label) {
        final Map<String, String> params = new HashMap<String, String>();
        params.put(eventId, label);
        FlurryAgent.endTimedEvent(eventId, params);
    }

    @Override
    public void onEvent(Context context, String eventId, Map<String, String> attributes) {
        FlurryAgent.logEvent(eventId, attributes);

        Bundle params = new Bundle();
        for (Map.Entry<String, String> entry : attributes.entrySet()) {
            params.putString(entry.getKey(), entry.getValue());
        }
    }

    @Override
    public void setDebugMode(Boolean isDebug) {
        FlurryAgent.setLogEnabled(isDebug);
    }

    @Override
    public void onEvent(Context context, String event) {
        FlurryAgent.logEvent(event);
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
    public void reportError(Context mContext, String error){
    }

}
