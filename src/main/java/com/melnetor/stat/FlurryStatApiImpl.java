/*
 * Sends analytics to Flurry. init starts the agent with the release or test key, chosen by
 * setUseBetaHost, which therefore has to run before init to change the key. Plain events are
 * logged as they are, and the begin/end pairs use Flurry timed events. reportError is sent to
 * Umeng's MobclickAgent instead. The other hooks do nothing, and getConfigParams returns an empty
 * string.
 */
package com.melnetor.stat;

import android.content.Context;

import com.flurry.android.FlurryAgent;
import com.cydelor.common.utils.stat.IStatApi;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class FlurryStatApiImpl implements IStatApi {

    private static final String FLURRY_RELEASEKEY = "FLURRY_RELEASE_KEY_PLACEHOLDER";
    private static final String FLURRY_TESTKEY = "FLURRY_TEST_KEY_PLACEHOLDER";
    /**
     * Mutable and static, so it is shared by all instances; it starts as the release key and is
     * read only in init.
     */
    private static String FLURRY_KEY = FLURRY_RELEASEKEY;

    public static void setUseBetaHost(boolean beta) {
        FLURRY_KEY = beta ? FLURRY_TESTKEY : FLURRY_RELEASEKEY;
    }

    @Override
    public void init(Context ctx) {
        FlurryAgent.init(ctx, FLURRY_KEY);
    }

    @Override
    public String getConfigParams(Context context, String key) {
        return "";
    }

    @Override
    public void updateOnlineConfig(Context context) {
    }

    @Override
    public void onEventBegin(Context ctx, String eventId, String params) {
        // The string variant wraps params in a one-entry map keyed by the event id, e.g. ("share",
        // "fb") logs {share=fb}, and marks the event as timed.
        Map<String, String> map = new HashMap<String, String>();
        map.put(eventId, params);
        FlurryAgent.logEvent(eventId, map, true);
    }


    @Override
    public void onEventEnd(Context context, String eventId, String params) {
        // Ending with the same one-entry map attaches it as the timed event's end parameters.
        Map<String, String> map = new HashMap<String, String>();
        map.put(eventId, params);
        FlurryAgent.endTimedEvent(eventId, map);
    }

    @Override
    public void onEventBegin(String eventId, Map<String, String> params) {
        // The map variant is logged with the timed flag, so endTimedEvent closes it.
        FlurryAgent.logEvent(eventId, params, true);
    }

    @Override
    public void onEventEnd(Context context, String eventId, Map<String, String> params) {
        // Ends the timed event without attaching the params map.
        FlurryAgent.endTimedEvent(eventId);
    }

    @Override
    public void setUserProperty(Context context, String key, String val) {
    }


    @Override
    public void setDebugMode(Boolean logEnabled) {
        FlurryAgent.setLogEnabled(logEnabled);
    }

    @Override
    public void onEvent(Context ctx, String eventId, Map<String, String> params) {
        FlurryAgent.logEvent(eventId, params);
    }

    @Override
    public void onEvent(Context ctx, String eventId) {
        FlurryAgent.logEvent(eventId);
    }

    @Override
    public void onCreate(Context ctx) {
    }

    @Override
    public void onResume(Context ctx) {
    }

    @Override
    public void onPause(Context ctx) {
    }

    @Override
    public void reportError(Context context, String error) {
        MobclickAgent.reportError(context, error);
    }

	@Override
	public void onStop(Context context) {
	}

	@Override
	public void onStart(Context context) {
	}

}
