/*
 * Adapts IStatApi to the static MobclickAgent API, passing most calls straight through. The one
 * piece of state is mResumeTimeMap, which turns the map-based onEventBegin/onEventEnd pair into a
 * single value event. That event's value is the elapsed milliseconds between the two calls. Calls
 * with no agent counterpart here are left empty.
 */
package com.melnetor.stat;

import android.content.Context;
import android.os.Build;

import com.melnetor.util.CompatibilityUtil;
import com.cydelor.common.utils.stat.IStatApi;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class UmengStatApiImpl implements IStatApi {
    // start times of timed events, keyed by event id
    private Map<String, Long> mResumeTimeMap = new HashMap<String, Long>();

    @Override
    public void init(Context context ) {
        // The channel reported to the agent is computed by CompatibilityUtil from the context; on
        // API 23 and later, device checking is also switched off.
        AnalyticsConfig.setChannel(CompatibilityUtil.getUMengChannel(context));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            MobclickAgent.setCheckDevice(false);
        }
    }

    public void onCreate(Context context) {

    }

    @Override
    public void onStart(Context context) {

    }

    @Override
    public void onResume(Context context) {
        MobclickAgent.onResume(context);
    }

    @Override
    public void onPause(Context context) {
        MobclickAgent.onPause(context);
    }

    @Override
    public void onStop(Context context) {

    }

    @Override
    public void onEventBegin(Context context, String event, String label) {
        MobclickAgent.onEventBegin(context, event, label);
    }

    @Override
    public void onEventEnd(Context context, String event, String label) {
        MobclickAgent.onEventEnd(context, event, label);
    }

    @Override
    public void onEventBegin(String event, Map<String, String> kv) {
        // A repeated begin for the same id overwrites the earlier start time, so only the latest
        // begin counts toward the duration.
        if (mResumeTimeMap.containsKey(event)){
            mResumeTimeMap.replace(event,System.currentTimeMillis());
        }else{
            mResumeTimeMap.put(event,System.currentTimeMillis());
        }
    }

    public void onEventEnd(Context context, String event, Map<String, String> kv) {
        // An end with no recorded begin sends nothing. Example: a begin at 1000 ms and an end at
        // 3500 ms report a value of 2500 together with the given map. The entry is then removed,
        // so a second end is ignored. The long difference is cast to int for the agent call.
        if (mResumeTimeMap.containsKey(event)){
            long duration = System.currentTimeMillis() - mResumeTimeMap.get(event);
            MobclickAgent.onEventValue(context, event, kv, (int) duration);
            mResumeTimeMap.remove(event);
        }
    }

    /**
     * No-op; onEventEnd calls MobclickAgent.onEventValue directly rather than this method.
     */
    public void onEventValue(Context context, String event, Map<String, String> kv, int duration) {
    }

    @Override
    public void reportError(Context context, String error) {
        MobclickAgent.reportError(context, error);
    }

    public void setDebugMode( Boolean enable ) {
        MobclickAgent.setDebugMode( enable );
    }

    @Override
    public void setUserProperty(Context context, String key, String value) {

    }

    public void updateOnlineConfig( Context context ) {
        MobclickAgent.updateOnlineConfig(context);
    }

    @Override
    public String getConfigParams( Context context,  String key ) {
        return MobclickAgent.getConfigParams( context, key );
    }

    @Override
    public void onEvent( Context context, String eventId, Map<String, String> map) {
        MobclickAgent.onEvent(context, eventId, map);
    }

    @Override
    public void onEvent( Context context, String eventId) {
        MobclickAgent.onEvent(context, eventId);
    }

}
