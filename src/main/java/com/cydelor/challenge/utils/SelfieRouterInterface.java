/*
 * Static bridge between the dating module and its host app. Event and user-property calls go to
 * one listener held in a static field and are dropped silently until one is registered. Jumps
 * either build routes by name through the Router or name an activity class directly.
 */
package com.cydelor.challenge.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.cydelor.login.UserInfo;
import com.melnetor.selfie.route.Router;

import java.io.File;
import java.util.Map;

/**
 * The dating module's link to the app that hosts it: its events go to the listener the host
 * registers (the host's stats), and its jumps open the host's screens by route.
 */
public class SelfieRouterInterface {
    /**
     * Holds only one listener: a later registration replaces the earlier one, and null turns
     * forwarding off.
     */
    private static OnEventListener sListener;

    public interface OnEventListener {
        void onEvent(String event);

        void onEvent(String event, String key, String value);

        void onEvent(String event, Map<String, String> maps);

        void setUserProperty(String key, String value);
    }

    public static void regiesterOnEventListener(OnEventListener listener) {
        sListener = listener;
    }

    public static void onEvent(String event) {
        // Read once into a local, so a change between the check and the call cannot lead to a call
        // on null.
        OnEventListener listener = sListener;
        if (listener != null) {
            listener.onEvent(event);
        }
    }

    public static void onEvent(String event, String key, String value) {
        OnEventListener listener = sListener;
        if (listener != null) {
            listener.onEvent(event, key, value);
        }
    }

    @SuppressWarnings("unchecked")
    public static void onEvent(String event, Map maps) {
        OnEventListener listener = sListener;
        if (listener != null) {
            // The raw map is cast without checking its entries, so callers must pass string keys
            // and values.
            listener.onEvent(event, (Map<String, String>) maps);
        }
    }

    public static void setUserProperty(String key, String value) {
        OnEventListener listener = sListener;
        if (listener != null) {
            listener.setUserProperty(key, value);
        }
    }

    /**
     * The host's sign-in screen, for a result.
     */
    public static void jumpToLoginActivity(Activity activity, int requestCode) {
        Router.getInstance().build("login").exec(activity, requestCode);
    }

    /**
     * The host's points list.
     */
    public static void jumpToIntegralActivity(Activity activity) {
        // Named by class name within the calling app's package, without going through the Router.
        activity.startActivity(new Intent().setClassName(activity, "com.melnetor.point.ui.PointListActivity"));
    }

    /**
     * The user's works in the host's contest, for a result.
     */
    public static void jumpToChallengeGallery(Activity activity, UserInfo userInfo, int requestCode) {
        // userInfo must not be null. The first head image is sent as the avatar.
        Router.getInstance().build("personalworklist")
                .putExtra("name", userInfo.userName)
                .putExtra("gender", userInfo.gender)
                .putExtra("head", userInfo.getHeadImageUrl(0))
                .putExtra("uid", userInfo.uid)
                .exec(activity, requestCode);
    }

    /**
     * The host's share screen with the picture at the path.
     */
    public static void shareMatcherInfo(Context context, String path) {
        // The file is passed twice: as a path extra and as a file URI in the data.
        Router.getInstance().build("share")
                .putExtra("shareImagePath", path)
                .setData(Uri.fromFile(new File(path)))
                .exec(context);
    }
}
