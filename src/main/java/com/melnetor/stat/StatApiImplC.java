/*
 * Fans every IStatApi call out to four backend implementations held in fields, each method
 * choosing which backends receive it. The four fields are set once in the constructor and are the
 * only state. Plain events reach all four backends. Lifecycle, timed events, errors and remote
 * config go to one or two backends. User properties go only to mFirebaseStatApiImpl.
 */
package com.melnetor.stat;

import android.content.Context;

import com.cydelor.common.utils.stat.IStatApi;

import java.util.Map;

public class StatApiImplC implements IStatApi{
    private IStatApi mFirebaseStatApiImpl;
    private IStatApi mFaceBookStatApiImpl;
    private IStatApi mUmengStatApiImpl;
    private IStatApi mFlurryStatApiImpl;

    /**
     * All four backends are built here and never reassigned, so the delegating methods below use
     * them without null checks.
     */
    public StatApiImplC() {
        mFirebaseStatApiImpl = new FirebaseStatApiImpl();
        mFaceBookStatApiImpl = new FacebookStatApiImpl();
        mUmengStatApiImpl = new UmengStatApiImpl();
        mFlurryStatApiImpl = new FlurryStatApiImpl();
    }

    @Override
    public void init(Context context) {
        // Initialization runs in the order mUmengStatApiImpl, mFlurryStatApiImpl,
        // mFirebaseStatApiImpl, mFaceBookStatApiImpl.
        mUmengStatApiImpl.init(context);
        mFlurryStatApiImpl.init(context);
        mFirebaseStatApiImpl.init(context);
        mFaceBookStatApiImpl.init(context);
    }

    @Override
    public void onCreate(Context context) {

    }

    @Override
    public void onStart(Context context) {

    }

    @Override
    public void onResume(Context context) {
        // Only the Umeng backend receives session resume and pause; onCreate, onStart and onStop
        // do nothing here.
        mUmengStatApiImpl.onResume(context);
    }

    @Override
    public void onPause(Context context) {
        mUmengStatApiImpl.onPause(context);
    }

    @Override
    public void onStop(Context context) {

    }

    @Override
    public void onEventBegin(Context context, String event, String label) {
        mUmengStatApiImpl.onEventBegin(context, event, label);
        mFlurryStatApiImpl.onEventBegin(context, event, label);
    }

    @Override
    public void onEventEnd(Context context, String event, String label) {
        mUmengStatApiImpl.onEventEnd(context, event, label);
        mFlurryStatApiImpl.onEventEnd(context, event, label);
    }

    @Override
    public void onEventBegin(String event, Map<String,String> kv) {
        // Only mFlurryStatApiImpl gets the map-based begin, while the matching end goes to it and
        // mUmengStatApiImpl; UmengStatApiImpl reports such an end only for an event whose begin it
        // recorded itself.
        mFlurryStatApiImpl.onEventBegin(event, kv);
    }

    @Override
    public void onEventEnd(Context context, String event, Map<String,String> kv) {
        mUmengStatApiImpl.onEventEnd(context, event, kv);
        mFlurryStatApiImpl.onEventEnd(context, event, kv);
    }

    @Override
    public void reportError(Context context, String error) {
        mUmengStatApiImpl.reportError(context, error);
    }

    @Override
    public void onEvent(Context context, String eventId, Map<String, String> map) {
        // Plain events go to all four backends in the same order as init.
        mUmengStatApiImpl.onEvent(context, eventId, map);
        mFlurryStatApiImpl.onEvent(context, eventId, map);
        mFirebaseStatApiImpl.onEvent(context, eventId, map);
        mFaceBookStatApiImpl.onEvent(context, eventId, map);
    }

    @Override
    public void onEvent(Context context, String eventId) {
        mUmengStatApiImpl.onEvent(context, eventId);
        mFlurryStatApiImpl.onEvent(context, eventId);
        mFirebaseStatApiImpl.onEvent(context, eventId);
        mFaceBookStatApiImpl.onEvent(context, eventId);
    }

    @Override
    public void setDebugMode( Boolean enable ) {
        mUmengStatApiImpl.setDebugMode(enable);
        mFlurryStatApiImpl.setDebugMode( enable );
        mFaceBookStatApiImpl.setDebugMode( enable );
    }

    @Override
    public void updateOnlineConfig( Context context ) {
        mUmengStatApiImpl.updateOnlineConfig(context);
    }

    @Override
    public String getConfigParams( Context context, String key ) {
        // Remote config values come only from the Umeng backend, so the result is whatever
        // MobclickAgent.getConfigParams returns for the key.
        return mUmengStatApiImpl.getConfigParams( context, key);
    }

    @Override
    public void setUserProperty(Context context, String key, String value) {
        // User properties reach only mFirebaseStatApiImpl.
        mFirebaseStatApiImpl.setUserProperty(context, key, value);
    }
}
